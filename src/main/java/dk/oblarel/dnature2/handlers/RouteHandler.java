/*
 * Static queries over the route tables, reached through the shared handler's database access, that
 * turn theme, POI and profile selections into route ids or Route objects. Several lookups also
 * attach a location to each Route and then its distance from the user via ContentHandler. The
 * location comes from the first element of the route's first part, from the route's start point
 * nearest the user, or from a linked POI. Start points fall back to a single point taken from the
 * first route element, so getNearestStartpoint also works for routes whose start-point rows are
 * absent. Database errors are logged; depending on the method, the result is then an empty list,
 * null or false.
 */
package dk.oblarel.dnature2.handlers;

import android.location.Location;
import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;

import dk.oblarel.dnature2.db.models.RoutePart;
import dk.oblarel.dnature2.db.models.RoutePartElement;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.models.PoiRoute;
import dk.oblarel.dnature2.models.Route;
import dk.oblarel.dnature2.models.RouteStartPoints;
import dk.oblarel.dnature2.models.RouteTheme;
import dk.oblarel.dnature2.models.SearchElement;
import dk.oblarel.dnature2.models.Theme;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public abstract class RouteHandler extends BaseHandler {

	/**
	 * Resolves themes to routes in two queries: the RouteTheme link rows give route ids, and those
	 * ids select the Route rows. Because the second step is an IN filter, a route linked to
	 * several of the themes still comes back once. An SQLException gives an empty list, not null.
	 */
	public static List<Route> getRoutesByThemes(List<Theme> themes) {
		try {
			ArrayList<Integer> themeIds = new ArrayList<>();
			for (Theme theme : themes) {
				themeIds.add(theme.getId());
			}
			List<RouteTheme> routeThemes =
					getDbHandler().getDao(RouteTheme.class).queryBuilder().where().in("ThemeId", themeIds).query();

			ArrayList<Integer> routeIds = new ArrayList<>();
			for (RouteTheme rt : routeThemes) {
				routeIds.add(rt.getRouteId());
			}
			return getDbHandler().getDao(Route.class).queryBuilder().where().in("Id", routeIds).query();
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return new ArrayList<>();
		}
	}

	/**
	 * Searches the database for routes that match the queried string.
	 */
	public static List<SearchElement<?>> searchRoute(String search, int languageId) {
		// Builds SearchElements of type 1 for routes whose name or description, in the given
		// language, contains the search text. The text goes in as bound parameters wrapped in
		// %...%, while languageId, being an int, is written into the SQL directly. The method
		// returns null on a database error, so callers must check for it.
		try {
			GenericRawResults<String[]> routeList;
			List<String[]> rl;
			// The join gives one row per route and theme pair, so a route with several themes
			// arrives several times. The id-keyed map below collapses these rows to one element,
			// and the theme id of the last row wins.
			String query =
					"select distinct r.Id, tl1.textValue, tl2.TextValue, rt.ThemeId, r.imageid " +
							"from TextLanguage tl1, TextLanguage tl2, RouteTheme rt, Route r where " +
							"(r.DescriptionTextId = tl2.TextId and r.NameTextId = tl1.TextId " +
							"and rt.RouteId = r.Id) and " +
							"tl1.LanguageId = " + languageId + " " +
							"and tl2.LanguageId = " + languageId + " " +
							"and (tl1.TextValue like ? " +
							"or tl2.TextValue like ?)";

			routeList = getDbHandler().getDao(Route.class).queryRaw(query, "%" + search + "%", "%" + search + "%");
			rl = routeList.getResults();
			HashMap<Integer, SearchElement<?>> results = new HashMap<Integer, SearchElement<?>>();
			// The current location is read once for the whole loop. When it is null, no element
			// gets a range, although getNearestStartpoint also returns null in that case, so no
			// coordinates are set either.
			Location cl = DNature2Application.getInstance().getCurrentLocation();

			for (String[] rs : rl) {
				int id = (SqlHelper.getInt(rs, 0));
				String name = SqlHelper.getString(rs, 1);
				String description = SqlHelper.getString(rs, 2);
				String theme = SqlHelper.getString(rs, 3);
				String image = SqlHelper.getString(rs, 4);
				SearchElement<Route> se = new SearchElement<Route>();
				se.setElementType(1);
				se.setNameText(name);
				se.setDescriptionText(description);
				se.setElementId(id);
				se.setThemeId(parseInt(theme));
				se.setImageId(parseInt(image));
				// Coordinates and range come from the start point nearest the user, not from the
				// route's stored location.
				RouteStartPoints start = getNearestStartpoint(id);
				if (start != null) {
					se.setLatitude(start.getLatitude());
					se.setLongitude(start.getLongitude());
					if (cl != null) se.setRange(cl.distanceTo(se.getLocation()));
				}
				// Rank is set from a case-sensitive indexOf on the name. For the search "sø", a
				// name of "søsti" gives 0 and rank 501, a name of "Lange sø" gives 6 and rank 500,
				// and a match only in the description gives -1 and rank 200.
				int nameMatch = name.indexOf(search);
				if (nameMatch == 0) {
					se.setRank(501);
				} else if (nameMatch > 0) {
					se.setRank(500);
				} else {
					se.setRank(200);
				}
				results.put(id, se);
			}
			Timber.d("RouteSearch done, Found " + results.size());
			return new ArrayList<SearchElement<?>>(results.values());
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}

	/**
	 * Same link lookup as getRoutesByThemes, but it stops at the ids. A route linked to two of the
	 * given themes appears twice, because nothing removes duplicates here.
	 */
	public static ArrayList<Integer> getRouteIdsByThemes(List<Theme> themes) {
		try {
			//gets the route theme table
			ArrayList<Integer> ThemesId = new ArrayList<Integer>();
			for (Theme theme : themes) {
				ThemesId.add(theme.getId());
			}
			List<RouteTheme> routeThemes = getDbHandler().getDao(RouteTheme.class).queryBuilder().where().in("ThemeId", ThemesId).query();
			//gets the routes from the results above
			ArrayList<Integer> routeids = new ArrayList<Integer>();
			for (RouteTheme routeTheme : routeThemes) {
				routeids.add(routeTheme.getRouteId());
			}
			return routeids;
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return new ArrayList<Integer>();
		}
	}

	/**
	 * Takes theme ids directly and returns null, not an empty list, on SQLException.
	 * getRouteIdsByProfileSelectId passes that result straight to addAll.
	 */
	public static List<Integer> getRouteIdsByThemeIds(ArrayList<Integer> themeIds) {
		try {
			//gets the route theme table
			List<RouteTheme> rThemes = getDbHandler().getDao(RouteTheme.class).queryBuilder().where().in("ThemeId", themeIds).query();
			//gets the routes from the results above
			ArrayList<Integer> routeids = new ArrayList<Integer>();
			for (RouteTheme rTheme : rThemes) {
				routeids.add(rTheme.getRouteId());
			}
			return routeids;
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}

	public static List<Route> getRoutesByIds(ArrayList<Integer> ids) {
		return getRoutesByIds(ids, false, false);
	}

	public static List<Route> getRoutesByIdsWithDistance(ArrayList<Integer> ids) {
		return getRoutesByIds(ids, true, true);
	}

	public static List<Route> getRoutesByIdsWithFirstPoint(ArrayList<Integer> ids) {
		return getRoutesByIds(ids, false, true);
	}

	/**
	 * Placing a route and computing its distance are combined. The distance option also forces the
	 * location to be set, because setItemDistanceTo needs a location on the route.
	 */
	private static List<Route> getRoutesByIds(ArrayList<Integer> ids, boolean withDistance, boolean withFirstPoint) {
		try {
			//gets the routes
			List<Route> routes = getDbHandler().getDao(Route.class).queryBuilder().where().in("Id", ids).query();

			if (withFirstPoint || withDistance) {
				for (Route route : routes) {
					RoutePartElement firstRouteElement = getFirstRouteElementsByRouteId(route.getId());
					Location l = new Location("DB");
					// A route with no parts, or with parts but no elements, gets the location 0.0,
					// 0.0 rather than no location. Its distance is then measured to that point.
					l.setLatitude((firstRouteElement != null) ? firstRouteElement.getLatitude() : 0.0);
					l.setLongitude((firstRouteElement != null) ? firstRouteElement.getLongitude() : 0.0);
					route.setLocation(l);
					if (withDistance) {
						ContentHandler.setItemDistanceTo(route);
					}
				}
			}

			return routes;
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return new ArrayList<>();
		}
	}

	/**
	 * Gets the nearest startpoint from a specific route.
	 */
	public static RouteStartPoints getNearestStartpoint(int routeId) {
		Location clientLocation = DNature2Application.getInstance().getCurrentLocation();
		List<RouteStartPoints> points = getRouteStartPointsByRouteId(routeId);
		RouteStartPoints retVal = null;
		if (points != null && clientLocation != null) {
			float rp = 1000000000;
			for (RouteStartPoints point : points) {
				Location tempLoc = new Location("tmp");
				tempLoc.setLatitude(point != null ? point.getLatitude() : 0.0);
				tempLoc.setLongitude(point != null ? point.getLongitude() : 0.0);
				float distance = clientLocation.distanceTo(tempLoc);
				if (distance < rp) {
					retVal = point;
					rp = distance;
				}
			}
		}
		return retVal;
	}

	/**
	 * Only routes that yield a start point are returned, so routes with no location source are
	 * dropped. contains() relies on Route equality to skip routes met again through another theme.
	 * The route is refreshed before use so that all its columns are loaded, and the list is built
	 * in link-row order.
	 */
	public static List<Route> getRoutesByThemesWithDistance(List<Theme> themes) {
		try {
			//gets the route theme table
			ArrayList<Integer> ThemesId = new ArrayList<Integer>();
			for (Theme theme : themes) {
				ThemesId.add(theme.getId());
			}
			List<RouteTheme> routeThemes = getDbHandler().getDao(RouteTheme.class).queryBuilder().where().in("ThemeId", ThemesId).query();
			//gets the routes from the results above
			ArrayList<Route> routes = new ArrayList<Route>();
			for (RouteTheme routeTheme : routeThemes) {
				Route route = routeTheme.getRoute();
				if (!routes.contains(route)) {
					RouteStartPoints startPoint = getNearestStartpoint(route.getId());
					if (startPoint != null) {
						Location tmpLoc = new Location("DB");
						tmpLoc.setLatitude(startPoint.getLatitude());
						tmpLoc.setLongitude(startPoint.getLongitude());
						getDbHandler().getDao(Route.class).refresh(route);
						route.setLocation(tmpLoc);
						ContentHandler.setItemDistanceTo(route);
						routes.add(route);
					}
				}
			}
			return routes;
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}

	/**
	 * Collects only the ids and hands over to getRoutesByPoiIds.
	 */
	public static List<Route> getRoutesByPois(List<Poi> pois) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Poi poi : pois) {
			ids.add(poi.getId());
		}
		return getRoutesByPoiIds(ids);
	}

	public static List<Route> getRoutesByPoiIds(List<Integer> itemIds) {
		try {
			//gets the route poi table
			List<PoiRoute> routePois = getDbHandler().getDao(PoiRoute.class).queryBuilder().where().in("PoiId", itemIds).query();
			//gets the routes from the results above
			ArrayList<Route> routes = new ArrayList<Route>();
			// A route reached through several POIs takes the location of the POI on the first link
			// row met. Both objects are refreshed first, so the POI's coordinates and the route's
			// own columns are loaded before the location and distance are set.
			for (PoiRoute routePoi : routePois) {
				Route route = routePoi.getRoute();
				if (!routes.contains(route)) {
					Poi poi = routePoi.getPoi();
					getDbHandler().getDao(Poi.class).refresh(poi);
					getDbHandler().getDao(Route.class).refresh(route);
					route.setLocation(poi.getLocation());
					ContentHandler.setItemDistanceTo(route);
					routes.add(route);
				}
			}
			return routes;
		} catch (SQLException e) {
			Log.e("Error in RouteHandler", e.getMessage());
			return null;
		}
	}

	public static List<Integer> getRouteIdsByPoiIds(List<Integer> itemIds) {
		try {
			//gets the route poi table
			List<PoiRoute> routePois = getDbHandler().getDao(PoiRoute.class).queryBuilder().where().in("PoiId", itemIds).query();
			//gets the routes from the results above
			ArrayList<Integer> routeIds = new ArrayList<Integer>();
			// Duplicates are removed by a linear contains check, keeping the order of first
			// appearance.
			for (PoiRoute routePoi : routePois) {
				if (!routeIds.contains(routePoi.getRouteId())) {
					routeIds.add(routePoi.getRouteId());
				}
			}
			return routeIds;
		} catch (SQLException e) {
			Log.e("Error in RouteHandler", e.getMessage());
			return null;
		}
	}

	public static Route getRouteById(int routeId) {
		return getDbHandler().getById("Id", routeId, Route.class);
	}

	public static List<RoutePart> getRoutePartsByRouteId(int routeId) {
		try {
			return getDbHandler().getDao(RoutePart.class).queryBuilder().where().eq("RouteId", routeId).query();
		} catch (SQLException e) {
			Timber.e(e.getMessage());
			return null;
		}
	}

	public static List<RoutePartElement> getRouteElementsByPartsId(int partsId) {
		try {
			return getDbHandler().getDao(RoutePartElement.class).queryBuilder().where().eq("RoutePartId", partsId).query();
		} catch (SQLException e) {
			Timber.e(e.getMessage());
			return null;
		}
	}

	/**
	 * Collects the elements of every part of the route in one IN query. No ordering is requested,
	 * so element order is whatever the database returns.
	 */
	public static List<RoutePartElement> getRouteElementsByRouteId(int routeId) {
		try {
			List<RoutePart> routeParts = getDbHandler().getDao(RoutePart.class).queryBuilder().where().eq("RouteId", routeId).query();
			List<Integer> routePartIds = new ArrayList<>();
			for (RoutePart routePart : routeParts) {
				routePartIds.add(routePart.getId());
			}
			return getDbHandler().getDao(RoutePartElement.class).queryBuilder().where().in("RoutePartId", routePartIds).query();
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}

	public static List<RouteStartPoints> getRouteStartPointsByRouteId(int routeId) {
		try {
			List<RouteStartPoints> res = getDbHandler().getDao(RouteStartPoints.class).queryBuilder().where().eq("RouteId", routeId).query();
			// When there are no start-point rows, a single transient start point is synthesised
			// from the route's first element. It is not saved, and only latitude and longitude are
			// set. If the route has no elements either, the empty query result is returned
			// unchanged.
			if (res == null || res != null && res.size() == 0) {
				RoutePartElement firstRoutePart = getFirstRouteElementsByRouteId(routeId);
				if (firstRoutePart != null) {
					res = new ArrayList<>();
					RouteStartPoints tempPoint = new RouteStartPoints();
					tempPoint.setLatitude(firstRoutePart.getLatitude());
					tempPoint.setLongitude(firstRoutePart.getLongitude());
					res.add(tempPoint);
				}
			}
			return res;
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}


	/**
	 * "First" means the first row the database returns, since neither query orders its rows. It
	 * serves both as the fallback start point and as the route location in getRoutesByIds. An
	 * SQLException is treated like a missing part and yields null.
	 */
	private static RoutePartElement getFirstRouteElementsByRouteId(int routeId) {
		RoutePartElement routePartElement;
		try {
			RoutePart routePart = getDbHandler().getDao(RoutePart.class).queryBuilder().where().eq("RouteId", routeId).queryForFirst();
			if (routePart == null) {
				return null;
			}
			routePartElement = getDbHandler().getDao(RoutePartElement.class).queryBuilder().where().eq("RoutePartId", routePart.getId()).queryForFirst();
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			routePartElement = null;
		}
		return routePartElement;
	}

	public static boolean hasRouteElements(int routeId) {
		// A failed lookup returns null, which is reported here as having no elements.
		List<RoutePartElement> routeElements = getRouteElementsByRouteId(routeId);
		return routeElements != null && routeElements.size() > 0;
	}

	/**
	 * Counts only real start-point rows, so unlike getRouteStartPointsByRouteId it ignores the
	 * first-element fallback.
	 */
	public static boolean hasRouteStartPoints(int routeId) {
		boolean hasRouteStartPoints = false;
		try {
			if (getDbHandler().getDao(RouteStartPoints.class).queryBuilder().where().eq("RouteId", routeId).countOf() > 0)
				hasRouteStartPoints = true;
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			hasRouteStartPoints = false;
		}
		return hasRouteStartPoints;
	}
}
