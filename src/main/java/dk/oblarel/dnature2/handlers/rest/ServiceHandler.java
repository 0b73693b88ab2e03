/*
 * Builds one Retrofit client and turns each endpoint into a method that enqueues a call. Any
 * endpoint declared to return JSONObject goes through JSONObjectConverterFactory, while the other
 * models and the request bodies go through Gson. A callback executor posts every callback to the
 * main looper, so UI code can run in it. getInstance creates the single instance on first use, so
 * the URLs come from that first Context's resources.
 */
package dk.oblarel.dnature2.handlers.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.models.json.DBResponse;
import dk.oblarel.dnature2.models.json.QuizResult;
import dk.oblarel.dnature2.models.json.QuizSubmit;
import dk.oblarel.dnature2.models.json.SubmitResult;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit client of the content server (base URL R.string.dnature_server_url) and of the published app
 * version (R.string.version_server_url + "versions/android/&lt;appKey&gt;.json"). Every call is enqueued here and
 * its callback runs on the main thread. Answers read as org.json.JSONObject go through a converter registered
 * before Gson; the rest are Gson models.
 */
public class ServiceHandler {

    /**
     * Set on the first getInstance call and reused after that, whatever Context is passed later.
     */
    private static ServiceHandler instance;

    private final Service mService;
    /**
     * Read once; "versions/android/" is added directly to it, so it has to end with a slash to
     * form a path.
     */
    private final String mVersionServerUrl;

    /**
     * The content server's endpoints. Null query values (userKey, before, after) are left out of the URL.
     */
    interface Service {
        @GET
        Call<JSONObject> getAndroidVersion(@Url String url);

        /**
         * json=true and os=android are always sent; v carries the version name.
         */
        @GET("GetDbDate.ashx?json=true&os=android")
        Call<DBResponse> getDatabase(@Query("v") String versionName);

        @GET("GetEvents.ashx")
        Call<JSONObject> getEvents(@Query("delta") String delta, @Query("languageId") String languageId);

        /**
         * The int queries are always sent; only the nullable ones may be left out.
         */
        @GET("GetGameResults.ashx")
        Call<QuizResult> getGameResults(@Query("gameId") int gameId, @Query("days") int days,
                                        @Query("start") int start, @Query("count") int count,
                                        @Query("userKey") String userKey, @Query("before") Integer before,
                                        @Query("after") Integer after);

        @GET("GetQuizResults.ashx")
        Call<QuizResult> getQuizResults(@Query("quizId") int quizId, @Query("days") int days,
                                        @Query("start") int start, @Query("count") int count,
                                        @Query("userKey") String userKey, @Query("before") Integer before,
                                        @Query("after") Integer after);

        /**
         * The body is written by Gson, since the JSONObject factory only reads responses.
         */
        @PUT("SubmitGameResult.ashx")
        Call<SubmitResult> putGameResults(@Query("gameId") int gameId, @Query("token") String submitToken,
                                          @Body QuizSubmit body);

        @PUT("SubmitQuizResult.ashx")
        Call<SubmitResult> putQuizResults(@Query("quizId") int quizId, @Query("token") String submitToken,
                                          @Body QuizSubmit body);
    }

    private ServiceHandler(Context context) {
        mVersionServerUrl = context.getString(R.string.version_server_url);
        // Order matters: Retrofit tries the converter factories in turn, and the JSONObject
        // factory returns null for every other type. The Gson factory accepts any type, so placed
        // first it would take JSONObject too.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.dnature_server_url))
                .addConverterFactory(new JSONObjectConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Posts each callback to the main thread through a new Handler on the main
                        // looper.
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build();
        mService = retrofit.create(Service.class);
    }

    /**
     * A lazy singleton; the URLs are read from the first caller's resources.
     */
    public static ServiceHandler getInstance(Context context) {
        // Creates the instance on the first call; it holds no Context, only the strings read from
        // it.
        if (instance == null) {
            instance = new ServiceHandler(context);
        }
        return instance;
    }

    /**
     * The version published for an app key, e.g. {"version":"1.2.3"}.
     */
    public void getAndroidVersion(String appKey, Callback<JSONObject> callback) {
        // For app key "demo" the URL is the version server URL followed by
        // "versions/android/demo.json".
        mService.getAndroidVersion(mVersionServerUrl + "versions/android/" + appKey + ".json").enqueue(callback);
    }

    /**
     * The date stamp and force flag of the newest content database.
     */
    public void getDatabase(String versionName, Callback<DBResponse> callback) {
        mService.getDatabase(versionName).enqueue(callback);
    }

    /**
     * The events feed ({"DeltaTime":..., "Events":[...]}) in a language, changed since deltaTime.
     */
    public void getEvents(String deltaTime, String languageId, Callback<JSONObject> callback) {
        mService.getEvents(deltaTime, languageId).enqueue(callback);
    }

    public void getGameResults(int gameId, int days, int start, int count, String userKey,
                               Integer before, Integer after, Callback<QuizResult> callback) {
        mService.getGameResults(gameId, days, start, count, userKey, before, after).enqueue(callback);
    }

    public Call<QuizResult> getQuizResults(int quizId, int days, int start, int count, String userKey,
                                           Integer before, Integer after, Callback<QuizResult> callback) {
        // Returns the enqueued Call so the caller can cancel it; the other methods give back no
        // handle.
        Call<QuizResult> call = mService.getQuizResults(quizId, days, start, count, userKey, before, after);
        call.enqueue(callback);
        return call;
    }

    public void putGameResults(int gameId, String submitToken, QuizSubmit quizSubmit, Callback<SubmitResult> callback) {
        mService.putGameResults(gameId, submitToken, quizSubmit).enqueue(callback);
    }

    public void putQuizResults(int quizId, String submitToken, QuizSubmit quizSubmit, Callback<SubmitResult> callback) {
        mService.putQuizResults(quizId, submitToken, quizSubmit).enqueue(callback);
    }

    /**
     * Reads a response body of declared type JSONObject with org.json; a body that is no JSON object fails
     * the call.
     */
    private static class JSONObjectConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning null hands the type to the next factory, which is Gson.
            if (type != JSONObject.class) {
                return null;
            }
            return new Converter<ResponseBody, JSONObject>() {
                @Override
                public JSONObject convert(ResponseBody value) throws IOException {
                    try {
                        // Reads the whole body as one string; a JSONException is wrapped as an
                        // IOException, which Retrofit passes to the callback's onFailure.
                        return new JSONObject(value.string());
                    } catch (JSONException e) {
                        throw new IOException(e);
                    } finally {
                        // Closes the body in both outcomes, including a failed parse.
                        value.close();
                    }
                }
            };
        }
    }
}
