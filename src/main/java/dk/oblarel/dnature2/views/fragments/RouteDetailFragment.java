/*
 * Shows the details of one route, looked up in onCreate from the "ARG_ROUTE_ID" argument.
 * onViewCreated calls buildUI, which adds a header to the list with the route's title,
 * description, distance, time and a show button, and loads the route image into a view outside the
 * list. onResume then calls buildPoiList, which fills the list with the route's points of interest
 * after passing them through ContentHandler.setDistanceToAndSort. The header button and each row's
 * start-here button launch ShowRouteActivity, and the options menu switches a pair of favorite
 * items whose fields are set in onCreateOptionsMenu and read in onOptionsItemSelected.
 */
package dk.oblarel.dnature2.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.handlers.RouteHandler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.models.ListItem;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.models.Route;
import dk.oblarel.dnature2.util.HTMLHelper;
import dk.oblarel.dnature2.views.RoundedBitmapWithCircleDisplayer;
import dk.oblarel.dnature2.views.activities.ShowRouteActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RouteDetailFragment extends BaseListFragment implements View.OnClickListener {
	/**
	 * Set once in onCreate and read by the header, the list, the click handlers and the favorite
	 * actions.
	 */
	private Route mRoute;
	private MenuItem mMenuItem_favorite_on;
	private MenuItem mMenuItem_favorite_off;

	ImageView bgImageView;
	TextView titleTextView;
	TextView distanceTextView;
	TextView timeTextView;
	TextView descriptionTextView;
	Button showRouteButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Bundle.getInt returns 0 when the key is absent, so the lookup then runs with id 0.
		int routeId = getArguments().getInt("ARG_ROUTE_ID");

		mRoute = RouteHandler.getRouteById(routeId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_route_details, container, false);
		// The background image belongs to the fragment layout, not to the list header, so it stays
		// outside the scrolling rows.
		bgImageView = (ImageView) view.findViewById(R.id.bgImageView);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		buildUI();
	}

	@Override
	public void onResume() {
		// The adapter is rebuilt and replaced on every resume. This runs after onViewCreated, so
		// buildUI has already set showRouteButton.
		buildPoiList();
		super.onResume();
	}

	public void buildUI() {
		if (getArguments() != null && getArguments().containsKey("ARG_ROUTE_ID")) {
			try {
				View header = getActivity().getLayoutInflater().inflate(R.layout.route_details_header, null);
				// The header is not selectable, and it is added before buildPoiList sets the
				// adapter. List positions given to the adapter's getView do not count this header.
				getListView().addHeaderView(header, null, false);
				descriptionTextView = (TextView) header.findViewById(R.id.route_description_textview);
				distanceTextView = (TextView) header.findViewById(R.id.route_distance_textview);
				timeTextView = (TextView) header.findViewById(R.id.route_time_textview);
				titleTextView = (TextView) header.findViewById(R.id.route_title_textview);
				showRouteButton = (Button) header.findViewById(R.id.route_show_button);
				showRouteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showRoute(0);
					}
				});

				ContentHandler.setImage(getActivity(), bgImageView, mRoute.getImageId());
				getActivity().setTitle(ContentHandler.getLanguageTextById(mRoute.getNameTextId()));

				String description = ContentHandler.getLanguageTextById(mRoute.getDescriptionTextId());
				// Text counts as HTML only if it has a closing tag "</" or "<br>". For example,
				// "<b>Sti</b>" is rendered as HTML, while "a < b" or a null description is set as
				// plain text.
				boolean isHtml =(description != null && (description.contains("</") || description.contains("<br>"))) ? true : false;

				if (isHtml) {
					descriptionTextView.setText(Html.fromHtml(description));
					descriptionTextView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// The helper's return value decides whether the touch event is
							// consumed.
							return HTMLHelper.onHtmlTouch(getActivity(), v, event);
						}
					});
				} else {
					descriptionTextView.setText(description);
				}
				titleTextView.setText(ContentHandler.getLanguageTextById(mRoute.getTitleTextId()));
				distanceTextView.setText(ContentHandler.formatDist(mRoute.getDistance()));
				// The cast drops any fractional minutes.
				int minutes = (int) mRoute.getEstimatedTime();
				// Above one hour the time is split into hours and leftover minutes: 135 gives 2
				// and 135 - 120 = 15. Exactly 60 still shows as "Ca. 60 min".
				if (minutes > 60) {
					timeTextView.setText(getActivity().getString(R.string.estimated_time,
							TimeUnit.MINUTES.toHours(minutes), minutes - TimeUnit.HOURS.toMinutes(TimeUnit.MINUTES.toHours(minutes))));
				} else {
					timeTextView.setText(String.format("Ca. %d min", minutes));
				}

				distanceTextView.setVisibility((mRoute.getDistance() > 0 ? View.VISIBLE : View.INVISIBLE));
				// Zero values are hidden with INVISIBLE, so the views keep their space in the
				// header layout.
				timeTextView.setVisibility((minutes > 0 ? View.VISIBLE : View.INVISIBLE));
			} catch (Exception e) {
				// Any failure while building the header is printed and swallowed, which can leave
				// the header partly filled.
				e.printStackTrace();
			}
		}
	}

	public void buildPoiList() {
		// Computed once per list build and captured by every row's image displayer.
		final int smallRadius = getResources().getDimensionPixelSize(R.dimen.history_rounded_corner);
		try {
			List<Poi> poiList = PoiHandler.getPoisByRouteId(mRoute.getId(), false);
			List<ListItem> items = new ArrayList<ListItem>();
			items.addAll(poiList);
			// The show button becomes visible only here, once the POI lookup has succeeded.
			showRouteButton.setVisibility(View.VISIBLE);
			ContentHandler.setDistanceToAndSort(items, true);
			setListAdapter(new ArrayAdapter<ListItem>(getActivity(), R.layout.route_details_poi_item, items) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ListItem currentitem = getItem(position);
					RoutePoiListViewHolder holder;
					// On first inflation the child views are looked up once and kept in a holder
					// on the row's tag. Recycled rows reuse that holder.
					if (convertView == null) {
						convertView = getActivity().getLayoutInflater().inflate(R.layout.route_details_poi_item, null);
						holder = new RoutePoiListViewHolder();
						holder.imageView = (ImageView) convertView.findViewById(R.id.route_poi_list_image);
						holder.poiName = (TextView) convertView.findViewById(R.id.route_poi_list_poi_name);
						holder.distance = (TextView) convertView.findViewById(R.id.route_poi_list_poi_distance);
						holder.topBar = convertView.findViewById(R.id.route_poi_list_top_line);
						holder.bottomBar = convertView.findViewById(R.id.route_poi_list_bottom_line);
						holder.startHere = (Button) convertView.findViewById(R.id.route_start_from_here_button);
						// All start-here buttons share this fragment as their listener. The row's
						// item reaches onClick through the button's tag.
						holder.startHere.setOnClickListener(RouteDetailFragment.this);
						convertView.setTag(holder);
					} else {
						holder = (RoutePoiListViewHolder) convertView.getTag();
					}
					holder.poiName.setText(ContentHandler.getLanguageTextById(currentitem.getTitleTextId()));
					holder.distance.setText(ContentHandler.formatDist(currentitem.getDistanceTo()));

					String imagePath = "drawable://" + R.drawable.image_placeholder_small;
					if (currentitem.getBackgroundImageIdForListView() > 0) {
						imagePath = ContentHandler.getBinaryPathById(getActivity(), currentitem.getBackgroundImageIdForListView());
					}
					// The tag is only refreshed when the button is shown. A hidden button can keep
					// an older row's item but cannot be clicked.
					if (!currentitem.getDisableRouteStart()) {
						holder.startHere.setTag(currentitem);
						holder.startHere.setVisibility(View.VISIBLE);
					} else {
						holder.startHere.setVisibility(View.INVISIBLE);
					}

					// resetViewBeforeLoading clears a recycled row's old picture before the new
					// image arrives.
					DisplayImageOptions displayOpt = new DisplayImageOptions.Builder()
							.resetViewBeforeLoading(true)
							.showImageOnFail(R.drawable.image_placeholder)
							.displayer(new RoundedBitmapWithCircleDisplayer(smallRadius))
							.cacheInMemory(true).build();
					ImageLoader.getInstance().displayImage(imagePath, holder.imageView, displayOpt);

					// The connector lines are hidden above the first row and below the last, so
					// they only join neighbouring rows. A single-item list hides both.
					if(position == 0) {
						holder.topBar.setVisibility(View.INVISIBLE);
					} else {
						holder.topBar.setVisibility(View.VISIBLE);
					}

					if(position == getListAdapter().getCount() - 1) {
						holder.bottomBar.setVisibility(View.INVISIBLE);
					} else {
						holder.bottomBar.setVisibility(View.VISIBLE);
					}

					return convertView;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// This is the ListItem that getView stored on the start-here button.
		ListItem currentPoi = (ListItem) v.getTag();
		// Starting from a chosen POI requires stored route elements, otherwise only a toast
		// appears. The header button skips this check and passes 0.
		if (RouteHandler.hasRouteElements(mRoute.getId())) {
			showRoute(currentPoi.getId());
		} else {
			Toast.makeText(getActivity(), getActivity().getString(R.string.label_no_routeelements_found),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void showRoute(int poiId) {
		final Intent intent = new Intent(getActivity(), ShowRouteActivity.class);
		intent.putExtra("ARG_ROUTE_ID", mRoute.getId());
		intent.putExtra("ARG_STARTPOI_ID", poiId);
		startActivity(intent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Without the argument no menu is inflated, and both favorite fields stay null.
		if (getArguments().containsKey("ARG_ROUTE_ID")) {
			final int routeId = getArguments().getInt("ARG_ROUTE_ID");
			inflater.inflate(R.menu.route_detail, menu);
			mMenuItem_favorite_on = menu.findItem(R.id.action_favorite_on);
			mMenuItem_favorite_off = menu.findItem(R.id.action_favorite_off);

			if (getResources().getBoolean(R.bool.enable_favorites)) {
				boolean favorite = UserDataHandler.getInstance().checkIsFavorite(1, routeId);
				// Exactly one item of the pair is visible. The "on" item marks a current favorite,
				// and tapping it removes the favorite.
				if (favorite) {
					mMenuItem_favorite_on.setVisible(true);
					mMenuItem_favorite_off.setVisible(false);
				} else {
					mMenuItem_favorite_on.setVisible(false);
					mMenuItem_favorite_off.setVisible(true);
				}
			} else {
				mMenuItem_favorite_on.setVisible(false);
				mMenuItem_favorite_off.setVisible(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_favorite_on) {
			// Visibility is swapped only when the handler reports success, so a failed change
			// leaves the menu unchanged.
			if (UserDataHandler.getInstance().removeFavorite(1, mRoute.getId())) {
				mMenuItem_favorite_on.setVisible(false);
				mMenuItem_favorite_off.setVisible(true);
			}

		} else if (item.getItemId() == R.id.action_favorite_off) {
			if (UserDataHandler.getInstance().favorite(1, mRoute.getId())) {
				mMenuItem_favorite_on.setVisible(true);
				mMenuItem_favorite_off.setVisible(false);
			}
		}
		// The call is passed to the superclass even when a favorite item was handled.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Holds a row's child views so that recycled rows avoid repeated findViewById calls.
	 */
	static class RoutePoiListViewHolder {
		ImageView imageView;
		TextView poiName;
		TextView distance;
		View topBar;
		View bottomBar;
		Button startHere;
	}
}
