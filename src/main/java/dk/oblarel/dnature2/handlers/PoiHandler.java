package dk.oblarel.dnature2.handlers;

import android.location.Location;
import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;

import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.models.PoiPoi;
import dk.oblarel.dnature2.models.PoiRoute;
import dk.oblarel.dnature2.models.PoiTheme;
import dk.oblarel.dnature2.models.PoiType;
import dk.oblarel.dnature2.models.SearchElement;
import dk.oblarel.dnature2.models.Theme;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Helper class for managing all Poi related operations<br>
 * All entities are loaded locally from the application database.<br>
 * This class provides convenient methods for retrieving any entity.<br>
 * All methods are static and do not require this class to be instantiated.<br>
 */
public abstract class PoiHandler extends BaseHandler {

	/**
	 * One instance is shared by every call to getConvertedDate. SimpleDateFormat keeps parse state
	 * in the instance, so parses from several threads must not overlap. Dates are read in the
	 * device's default time zone.
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Queries a POI by id.
	 * 
	 * @param id the id of the poi.
	 * @return the poi or null if it can't be found.
	 */
	public static Poi getPoi(int id) {
		return getDbHandler().getById("Id", id, Poi.class);
	}

	public static HashMap<Integer, PoiType> getPoiTypes() {
		HashMap<Integer, PoiType> hash = new HashMap<>();
		List<PoiType> list = getDbHandler().getAll(PoiType.class);

		for (PoiType pt : list) {
			hash.put(pt.getId(), pt);
		}
		return hash;
	}

	public static List<Poi> getPoisByThemes(List<Theme> themes) {
		ArrayList<Integer> themeIds = new ArrayList<Integer>();
		for (Theme theme : themes) {
			themeIds.add(theme.getId());
		}
		return getPoisByThemeIds(themeIds);
	}

	/**
	 * Search for a POI.
	 * 
	 * @param query the text to search for in the name and description
	 * @param currentLanguageId the language of the texts
	 * @return the found search elements or null on database error
	 */
	public static List<SearchElement<?>> searchPoi(String query, int currentLanguageId) {
		HashMap<Integer, SearchElement<?>> result = new HashMap<Integer, SearchElement<?>>();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(
					"select distinct p.Id, tl1.TextValue, tl2.TextValue, pt.ThemeId, p.ThumbImageId, p.Latitude, p.Longitude, pt.ThemeImageId, p.MapMarkerImageId from TextLanguage tl1, TextLanguage tl2, Poi p, PoiTheme pt where ");
			// currentLanguageId is an int, so it is concatenated into the SQL directly; only the
			// search text goes through parameters.
			sb.append(
					"(p.Id = pt.PoiId and p.NameTextId = tl1.TextId and tl2.TextId = pt.DescriptionTextId ) and tl1.LanguageId = "
							+ currentLanguageId + " and tl2.LanguageId = " + currentLanguageId + " and ");
			sb.append("(tl1.TextValue like ? or tl2.TextValue like ?)");
			// The user text is bound as a parameter, but any % or _ it contains still acts as a
			// LIKE wildcard.
			String pattern = "%" + query + "%";
			GenericRawResults<String[]> rawResults = getDbHandler().getDao(Poi.class).queryRaw(sb.toString(), pattern,
					pattern);

			List<String[]> pois = rawResults.getResults();
			Location location = DNature2Application.getInstance().getCurrentLocation();
			for (String[] se : pois) {
				int poiId = SqlHelper.getInt(se, 0);
				String nameText = SqlHelper.getString(se, 1);
				String descriptionText = SqlHelper.getString(se, 2);
				String themeId = SqlHelper.getString(se, 3);
				String thumbImageId = SqlHelper.getString(se, 4);
				String lat = SqlHelper.getString(se, 5);
				String lon = SqlHelper.getString(se, 6);
				String themeImageId = SqlHelper.getString(se, 7);
				String mapMarkerImageId = SqlHelper.getString(se, 8);

				SearchElement<Poi> result_se = new SearchElement<Poi>();
				result_se.setElementType(0);
				result_se.setNameText(nameText);
				result_se.setDescriptionText(descriptionText);
				result_se.setElementId(poiId);
				result_se.setThemeId(parseInt(themeId));
				if (mapMarkerImageId != null)
					result_se.setMapMarkerImageId(Integer.valueOf(mapMarkerImageId));

				// Images
				int thumbImage = parseInt(thumbImageId);
				// The thumbnail wins when positive; otherwise the theme image is used. If neither
				// is positive, no image id is set.
				if (thumbImage > 0) {
					result_se.setImageId(thumbImage);
				} else {
					int themeImage = parseInt(themeImageId);
					if (themeImage > 0) {
						result_se.setImageId(themeImage);
					}
				}
				result_se.setLatitude(parseDouble(lat));
				result_se.setLongitude(parseDouble(lon));

				// Range
				if (location != null && result_se.getLocation() != null) {
					// distanceTo returns metres.
					result_se.setRange(location.distanceTo(result_se.getLocation()));
				} else {
					// This is used when either location is unknown. 1e9 m exceeds any distance on
					// Earth, so these elements count as farthest.
					result_se.setRange(1000000000.0f);
				}
				// indexOf is case-sensitive, while the SQL LIKE above is not bound by case for
				// ASCII. With query "Lake", the name "Lake Park" gives 0 and ranks 501, "Big Lake"
				// gives 4 and ranks 400, and a match only in the description, or only in another
				// case, gives -1 and ranks 200.
				int nameTextIndex = nameText.indexOf(query);
				if (nameTextIndex == 0)
					result_se.setRank(501);
				else if (nameTextIndex > 0)
					result_se.setRank(400);
				else
					result_se.setRank(200);
				// A POI in several themes yields one row per theme, and keying by poiId keeps only
				// the last row, so each POI appears once.
				result.put(poiId, result_se);
			}
			Timber.d("PoiSearch done, Found " + result.size());

			// The list follows HashMap order, not the SQL row order.
			return new ArrayList<SearchElement<?>>(result.values());
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			// Returns null on database error, not an empty list, so callers must check for null.
			return null;
		}
	}

	/**
	 * Queries all available POIs by theme ids.
	 *
	 * @param themeIds ids of the themes
	 * @return collection of POIs that belongs to the theme ids
	 */
	public static List<Poi> getPoisByThemeIds(ArrayList<Integer> themeIds) {
		List<Poi> pois = null;

		try {
			List<PoiTheme> poiThemes = getDbHandler().getDao(PoiTheme.class).queryBuilder().where().in("ThemeId", themeIds)
					.query();

			ArrayList<Integer> poiIds = new ArrayList<>();

			for (PoiTheme poiTheme : poiThemes) {
				poiIds.add(poiTheme.getPoiId());
			}

			List<Poi> allPois = getDbHandler().getDao(Poi.class).queryBuilder().where().in("Id", poiIds).query();
			pois = new ArrayList<>();
			for (Poi poi : allPois) {
				if (checkValidPeriod(poi)) {
					pois.add(poi);
				}
			}
		} catch (SQLException e) {
			Timber.e(e, "DbError");
		}

		// Returns null on database error. Only POIs inside their valid period are returned.
		return pois;
	}

	public static List<Integer> getPoiIdsByThemes(ArrayList<Theme> themes) {
		ArrayList<Integer> themeIds = new ArrayList<Integer>();
		for (Theme theme : themes) {
			themeIds.add(theme.getId());
		}
		return getPoiIdsByThemeIds(themeIds);
	}

	/**
	 * Queries the ids of all POIs by theme ids.
	 *
	 * @param themeIds ids of the themes
	 * @return collection of POI ids that belongs to the theme ids
	 */
	public static List<Integer> getPoiIdsByThemeIds(ArrayList<Integer> themeIds) {
		List<Integer> pois = null;

		try {
			List<PoiTheme> poiThemes = getDbHandler().getDao(PoiTheme.class).queryBuilder().where().in("ThemeId", themeIds)
					.query();

			// A POI linked to several of the themes appears once per link. An empty list is
			// returned on error.
			pois = new ArrayList<>();

			for (PoiTheme poiTheme : poiThemes) {
				pois.add(poiTheme.getPoiId());
			}

		} catch (SQLException e) {
			Timber.e(e, "DbError");
			pois = new ArrayList<>();
		}

		return pois;
	}

	/**
	 * Queries a POI type by id
	 *
	 * @param id the id of the poi type
	 * @return the poi type or null if it can't be found
	 */
	public static PoiType getPoiTypeById(int id) {
		return getDbHandler().getById("Id", id, PoiType.class);
	}

	/**
	 * Queries all available POIs by ids.
	 *
	 * @param poiIds ids of the POIs
	 * @return collection of POIs that belongs to ids
	 */
	public static List<Poi> getPoisByIds(List<Integer> poiIds) {
		List<Poi> pois = null;

		try {
			// No valid-period filter is applied here, unlike the theme-based lookups. An empty
			// list is returned on error.
			pois = getDbHandler().getDao(Poi.class).queryBuilder().where().in("Id", poiIds).query();
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			pois = new ArrayList<>();
		}

		return pois;
	}

	/**
	 * Queries the first POI theme by poi id sorted by sort index
	 *
	 * @param poiId the poi id
	 * @return first poi theme based on sort index
	 */
	public static PoiTheme getPoiThemeByPoiId(int poiId) {
		PoiTheme poiTheme = null;
		try {
			// in with one value matches PoiId equality. The result is null when there is no match
			// or on error.
			poiTheme = getDbHandler().getDao(PoiTheme.class).queryBuilder().orderBy("SortIndex", true).where().in("PoiId", poiId)
					.queryForFirst();
		} catch (SQLException e) {
			Timber.e(e, "DbError");
		}
		return poiTheme;
	}

	/**
	 * Queries all POIs for a given profile selection.
	 * 
	 * @param selectId the id of the profile selection.
	 * @return list of pois for the profile selection.
	 */
	public static List<Poi> getPoisByProfileSelectId(int selectId) {
		List<Integer> poiIds = ThemeHandler.getPoiIdsByProfileSelectId(selectId);
		return getPoisByIds(poiIds);
	}

	/**
	 * Queries all POIs for a given route id.
	 *
	 * @param routeId the id of the route.
	 * @param disablePartOfRouteEffect whether POIs whose type disables being part of a route are left out.
	 * @return list of pois that belongs to the route or null on database error.
	 */
	public static List<Poi> getPoisByRouteId(int routeId, boolean disablePartOfRouteEffect) {
		try {
			List<Poi> pois = new ArrayList<>();
			// Results keep the route's SortIndex order.
			List<PoiRoute> poiRoutes = getDbHandler().getDao(PoiRoute.class).queryBuilder().orderBy("SortIndex", true).where()
					.in("RouteId", routeId).query();
			for (PoiRoute poiRoute : poiRoutes) {
				Poi poi = poiRoute.getPoi();
				poi.setSortIndex(poiRoute.getSortIndex());
				poi.setDisableRouteStart(poiRoute.getDisableRouteStart());
				// getPoi() may hold only the id unless the foreign field auto-refreshes. The
				// refresh loads the remaining columns, including the dates that checkValidPeriod
				// reads.
				getDbHandler().getDao(Poi.class).refresh(poi);
				if (disablePartOfRouteEffect) {
					// A POI whose type id matches no PoiType is kept as if its type allowed route
					// membership.
					PoiType poiType = getPoiTypeById(poi.getPoiTypeId());
					if (poiType != null) {
						if (!poiType.getDisablePartOfRoute() && checkValidPeriod(poi)) {
							pois.add(poi);
						}
					} else {
						if (checkValidPeriod(poi)) {
							pois.add(poi);
						}
					}
				} else {
					if (checkValidPeriod(poi)) {
						pois.add(poi);
					}
				}
			}
			return pois;
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			// Returns null on database error.
			return null;
		}
	}

	/**
	 * Queries all POIs available
	 * 
	 * @return list of pois.
	 */
	public static List<Poi> getAllPois() {
		try {
			return getDbHandler().getDao(Poi.class).queryForAll();
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			// Returns null on database error.
			return null;
		}
	}

	public static List<Poi> getAllRelatedPoisForPoiId(int poiId) {
		List<Poi> pois = null;
		try {
			pois = new ArrayList<>();
			List<PoiPoi> poiPois = getDbHandler().getDao(PoiPoi.class).queryBuilder().where().eq("ParentPoiId", poiId).query();
			for (PoiPoi pp : poiPois) {
				Poi childPoi = pp.getChildPoiId();
				Log.d("POI", childPoi.getFromDate() + " " + childPoi.getToDate());
				// The refresh must come before checkValidPeriod, because the child may carry only
				// its id until loaded.
				getDbHandler().getDao(Poi.class).refresh(childPoi);
				if (checkValidPeriod(childPoi)) {
					pois.add(childPoi);
				}
			}
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
		return pois;
	}

	/**
	 * Refresh object from database
	 * 
	 * @param poi the poi to be refreshed
	 * 
	 */
	public static void refresh(Poi poi) {
		try {
			getDbHandler().getDao(Poi.class).refresh(poi);
		} catch (SQLException e) {
			Timber.e(e, "DbError");
		}
	}

	/**
	 * Checks if a POI is valid based on valid and invalid date
	 *
	 * @param entity the POI entity to be checked
	 * @return true if the current time lies within the POI's valid period
	 */
	public static boolean checkValidPeriod(Poi entity) {
		Date today = new Date();
		Date fromDate = entity.getFromDate() != null ? PoiHandler.getConvertedDate(entity.getFromDate()) : null;
		Date toDate = entity.getToDate() != null ? PoiHandler.getConvertedDate(entity.getToDate()) : null;

		boolean result = true;

		// Both bounds are strict: at exactly fromDate or toDate the POI is invalid. A date that
		// fails to parse becomes null here and acts as no bound.
		if (fromDate != null) {
			if (fromDate.getTime() < today.getTime()) {
				result = true;
			} else {
				result = false;
			}
		}

		if (result && toDate != null) {
			if (toDate.getTime() > today.getTime()) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	public static Date getConvertedDate(String dateStr) {
		Date convertedDate = null;
		try {
			convertedDate = dateFormat.parse(dateStr);
		} catch (ParseException e) {
			Timber.e(e, "DbError");
		}
		// Returns null when the text does not match the pattern; the failure is only logged.
		return convertedDate;
	}
}
