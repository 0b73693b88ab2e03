/*
 * Shows one point-of-interest theme: a lead image or video thumbnail, a description that may be
 * HTML, an optional shop button and a tap-through to a gallery. The static factory newInstance
 * queries the handlers up front, turns the theme's images into three parallel integer lists plus
 * single ids, and stores all of it in the argument Bundle. onCreateView then reads only that
 * Bundle, copies the lists into fields, resolves ids to text and binaries through ContentHandler
 * and BinaryHandler, and wires the click handlers. The gallery and shop screens get their data as
 * Intent extras built from those same argument values.
 */
package dk.oblarel.dnature2.views.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.db.models.Theme;
import dk.oblarel.dnature2.general.CustomTypefaces;
import dk.oblarel.dnature2.handlers.BinaryHandler;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.ThemeHandler;
import dk.oblarel.dnature2.models.Binary;
import dk.oblarel.dnature2.models.BinaryLanguage;
import dk.oblarel.dnature2.models.PoiTheme;
import dk.oblarel.dnature2.models.PoiThemeImage;
import dk.oblarel.dnature2.models.Shop;
import dk.oblarel.dnature2.util.HTMLHelper;
import dk.oblarel.dnature2.views.activities.GalleryLoaderActivity;
import dk.oblarel.dnature2.views.activities.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for displaying the Themes detail view
 *
 * The ids of the Gallery images are collected in {@link #newInstance(PoiTheme, int)}
 *
 */
public class ThemeDetailFragment extends BaseFragment {

    private TextView mGalleryTextView;
    private ImageView mGalleryImageView;

    /**
     * Parallel lists filled in newInstance, where index i of each list belongs to the same gallery
     * image; the text and thumbnail entries hold 0 when that image has none.
     */
    private ArrayList<Integer> galleryBinaryIds;
    private ArrayList<Integer> galleryThumbIds;
    private ArrayList<Integer> galleryTextIds;
    private Button mShopButton;


    public static Fragment newInstance(PoiTheme theme, int imageBinaryId) {
        List<PoiThemeImage> images;
        try {
            // Any failure while loading the images leaves an empty list, so the fragment is still
            // built, just with no gallery entries.
            images = ThemeHandler.getPoiThemeImages(theme.getId());
        } catch (Exception e) {
            images = new ArrayList<>();
        }

        Theme dbTheme = ThemeHandler.getTheme(theme.getThemeId());

        ArrayList<Integer> galleryBinaryIds = new ArrayList<>();
        ArrayList<Integer> galleryThumbIds = new ArrayList<>();
        ArrayList<Integer> galleryTextIds = new ArrayList<>();

        for (PoiThemeImage poiThemeImage : images) {

            int imageId = 0;

            // The image id is picked in order: first the binary linked through the
            // language-specific record, then the image's own id. For example, a record with binary
            // 5 wins over imageId 7, while an image with no binary and imageId 0 is skipped.
            BinaryLanguage binaryLanguage = BinaryHandler.getBinaryLanguageByPoiThemeImageId(poiThemeImage.getId());

            if (binaryLanguage != null && binaryLanguage.getBinary() != null && binaryLanguage.getBinary().getId() > 0) {
                imageId = binaryLanguage.getBinary().getId();
            } else if (poiThemeImage.getImageId() > 0) {
                imageId = poiThemeImage.getImageId();
            } else {
                // If no binary image is found, then skip that image
                continue;
            }
            // The three lists are appended to only after an image passes the skip check, so they
            // stay the same length; the gallery launch in onCreateView compares these lengths.
            galleryBinaryIds.add(imageId);
            int textId = 0;
            if (poiThemeImage.getTextId() > 0){
              textId = poiThemeImage.getTextId();
            }
            galleryTextIds.add(textId);
            // Add null ids to thumbnail list, for normal images
            int thumbId = 0;
            if (poiThemeImage.getVideoImageId() > 0){
                thumbId = poiThemeImage.getVideoImageId();
            }
            galleryThumbIds.add(thumbId);
        }

        ThemeDetailFragment fragment = new ThemeDetailFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_NAME_TEXTID", dbTheme.getNameTextId());
        args.putInt("ARG_DESCRIPTION_TEXTID", theme.getDescriptionTextId());
        // The theme's own image takes precedence. For example, theme image 0 with imageBinaryId 12
        // stores 12, while theme image 4 stores 4 whatever was passed in.
        int imageId;
        if (theme.getThemeImageId() > 0){
            imageId = theme.getThemeImageId();
        } else {
            imageId = imageBinaryId;
        }
        args.putInt("ARG_POITHEME_IMAGEID", imageId);
        args.putIntegerArrayList("ARG_POITHEME_GALLERYIMAGEIDS", galleryBinaryIds);
        args.putIntegerArrayList("ARG_POITHEME_GALLERYTHUMBIDS", galleryThumbIds);
        args.putIntegerArrayList("ARG_POITHEME_GALLERYTEXTIDS", galleryTextIds);


        // Shop keys are written only for a shop with a positive id. When they are absent,
        // Bundle.getInt in onCreateView returns 0 and the button is hidden.
        Shop shop = ThemeHandler.getShop(theme.getId());
        if (shop != null && shop.getId() > 0){
            args.putInt("ARG_SHOP_ID", shop.getId());
            args.putInt("ARG_SHOP_TEXT", shop.getNameTextId());
            args.putInt("ARG_SHOP_BUTTONTEXT", shop.getButtonTextId());
            args.putString("ARG_SHOP_SHOPURL", shop.getShopUrl());
        }



        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_detail, container, false);

        ImageView imageView = (ImageView)view.findViewById(R.id.theme_image);
        TextView description = (TextView)view.findViewById(R.id.theme_text);
        mGalleryTextView = (TextView) view.findViewById(R.id.tvGallery);
        mShopButton = (Button)view.findViewById(R.id.button_shop);

        CustomTypefaces.setTypeFace(description, R.string.font_description);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener reads the list fields when the click happens, which is after they
                // are assigned from the arguments further down in this method.
                Intent intent = new Intent(getActivity(), GalleryLoaderActivity.class);
                intent.putIntegerArrayListExtra("ARG_BINARYIDS", galleryBinaryIds);
                intent.putIntegerArrayListExtra("ARG_BINARY_THUMB_IDS", galleryThumbIds);
                intent.putIntegerArrayListExtra("ARG_TEXTIDS", galleryTextIds);

                // The gallery opens only for a non-empty list whose text ids line up one-to-one
                // with the binary ids. If the lengths differ, an exception is thrown and caught at
                // once just to print its stack trace, and nothing opens.
                if (galleryBinaryIds.size()==galleryTextIds.size()) {
                    if (galleryBinaryIds.size() != 0) {
                        startActivity(intent);
                    }
                }else{
                    try {
                        throw new Exception("galleryBinaryIds array not same size as galleryTextIds" );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        final Bundle bundle = this.getArguments();
        if (bundle != null){
            int descriptionTextId = bundle.getInt("ARG_DESCRIPTION_TEXTID");
            final int imageId = bundle.getInt("ARG_POITHEME_IMAGEID");
            this.galleryBinaryIds = bundle.getIntegerArrayList("ARG_POITHEME_GALLERYIMAGEIDS");
            this.galleryThumbIds = bundle.getIntegerArrayList("ARG_POITHEME_GALLERYTHUMBIDS");
            this.galleryTextIds = bundle.getIntegerArrayList("ARG_POITHEME_GALLERYTEXTIDS");

            final int shopId = bundle.getInt("ARG_SHOP_ID");

            if (shopId > 0){
                final String shopUrl = bundle.getString("ARG_SHOP_SHOPURL");
                final int finalTextId = bundle.getInt("ARG_SHOP_TEXT");
                final int shopbuttonTextId = bundle.getInt("ARG_SHOP_BUTTONTEXT");

                String shopButtonText = ContentHandler.getLanguageTextById(shopbuttonTextId);
                mShopButton.setText(shopButtonText);
                mShopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        // The page title is looked up each time the button is pressed, while the
                        // button label is resolved once when the view is created.
                        String title = ContentHandler.getLanguageTextById(finalTextId);
                        intent.putExtra("extraTitle", title);
                        intent.putExtra("extraUrl", shopUrl);
                        startActivity(intent);


                    }
                });
                mShopButton.setVisibility(View.VISIBLE);
            }else{
                mShopButton.setVisibility(View.GONE);
            }

            // The lead image falls back to the first gallery entry when no positive theme image id
            // was stored. With neither, no binary is found and the image and gallery views keep
            // their layout state.
            Binary binary = null;
            if (imageId > 0){
                binary = BinaryHandler.getBinaryById(imageId);
            }else if (galleryBinaryIds != null && galleryBinaryIds.size() > 0) {
                int firstImageId = galleryBinaryIds.get(0);
                binary = BinaryHandler.getBinaryById(firstImageId);
            }

            if (binary != null){
                /*If there are gallery images then show link text, which will open the Gallery */
                if (galleryBinaryIds.size() > 0) {
                    mGalleryTextView.setVisibility(View.VISIBLE);
                }

                imageView.setVisibility(View.VISIBLE);
                String path = ContentHandler.getBinaryPathById(getActivity(), binary.getId());

                // Videos get a mini thumbnail decoded from the file at the resolved path; other
                // binaries are loaded through ContentHandler with a placeholder drawable.
                if (binary.isVideo()) {
                    Bitmap myBitmap = ThumbnailUtils.createVideoThumbnail(path,
                            MediaStore.Video.Thumbnails.MINI_KIND);
                    imageView.setImageBitmap(myBitmap);
                } else {
                    ContentHandler.setImage(getActivity(), imageView, binary.getId(), false, R.drawable.image_placeholder, null);
                }
            }

            String text = ContentHandler.getLanguageTextById(descriptionTextId);

            boolean showAsHtml = false;

            // Text counts as HTML only if it has a closing tag or a <br>. For example,
            // "One<br>Two" renders as two lines, while "a < b" is shown as plain text.
            if (text != null && (text.contains("</") || text.contains("<br>"))){
                showAsHtml = true;
            }

            if (showAsHtml){
                description.setText(Html.fromHtml(text));
                // The touch handler is attached only to HTML text. It passes each touch to
                // HTMLHelper, and the helper's return value decides whether the event is consumed.
                description.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return HTMLHelper.onHtmlTouch(getActivity(), view, event);
                    }
                });
            }else{
                description.setText(text);
            }
        }

        return view;
    }
}
