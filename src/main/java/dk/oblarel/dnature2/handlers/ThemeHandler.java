/*
 * Static queries for themes and for the profile-select tables, built on the shared handler's
 * database access. Link tables such as PoiTheme, RouteTheme and ProfileSelectTheme are read first,
 * and each referenced theme is then loaded through getTheme. Lists read from PoiTheme,
 * PoiThemeImage and Theme are ordered by SortIndex ascending. Profile selections are expanded into
 * POI or route ids, optionally widened by their selected themes through PoiHandler and
 * RouteHandler. On SQLException most methods log the error and return null.
 */
package dk.oblarel.dnature2.handlers;

import com.j256.ormlite.dao.GenericRawResults;

import dk.oblarel.dnature2.models.PoiTheme;
import dk.oblarel.dnature2.models.PoiThemeImage;
import dk.oblarel.dnature2.models.ProfileSelect;
import dk.oblarel.dnature2.models.ProfileSelectPoi;
import dk.oblarel.dnature2.models.ProfileSelectRoute;
import dk.oblarel.dnature2.models.ProfileSelectTheme;
import dk.oblarel.dnature2.models.RouteTheme;
import dk.oblarel.dnature2.models.Shop;
import dk.oblarel.dnature2.models.Theme;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public abstract class ThemeHandler extends BaseHandler {

	public static Theme getTheme(int id) {
		return getDbHandler().getById("Id", id, Theme.class);
	}

	public static List<Theme> getAll() {
		return getAll(false);
	}


	/**
	 * Themes are always sorted by SortIndex. With the flag true, themes whose hide-in-filter-menu
	 * value is set are left out. With the flag false, the query result is returned unfiltered.
	 */
	public static List<Theme> getAll(boolean hideInFilterMenu) {
		try {
			//gets all themes
			List<Theme> themes = getDbHandler().getDao(Theme.class).queryBuilder().orderBy("SortIndex", true).query();
			ArrayList<Theme> themeSelect = new ArrayList<Theme>();
			if (hideInFilterMenu) {
				for (Theme theme : themes) {
					if (!theme.getHideInFilterMenu()) {
						themeSelect.add(theme);
					}
				}
				return themeSelect;
			}
			return themes;
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}

	public static List<PoiTheme> getPoiThemesByPoiId(int poiId) {
		try {
			return getDbHandler().getDao(PoiTheme.class).queryBuilder().orderBy("SortIndex", true).where().eq("PoiId", poiId).query();
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}

	/**
	 * Issues one getTheme lookup per link row, so the result follows the PoiTheme SortIndex order
	 * and has one entry per link.
	 */
	public static List<Theme> getThemesByPoiId(int poiId) {
		try {
			List<PoiTheme> poiThemes = getDbHandler()
					.getDao(PoiTheme.class)
					.queryBuilder()
					.orderBy("SortIndex", true)
					.where()
					.eq("PoiId", poiId)
					.query();
			List<Theme> themes = new ArrayList<>();
			for (PoiTheme pt : poiThemes) {
				themes.add(getTheme(pt.getThemeId()));
			}
			return themes;
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}

	public static List<Integer> getThemeIdsByPoiId(int poiId) {
		try {
			List<PoiTheme> poiThemes = getDbHandler()
					.getDao(PoiTheme.class)
					.queryBuilder()
					.orderBy("SortIndex", true)
					.where()
					.eq("PoiId", poiId)
					.query();
			List<Integer> themeIds = new ArrayList<Integer>();
			for (PoiTheme poiTheme : poiThemes) {
				themeIds.add(poiTheme.getThemeId());
			}
			return themeIds;
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}

	/**
	 * Uses the same SortIndex ordering as getThemesByPoiId, so it returns that list's first theme.
	 * The result is null when the POI has no theme link or the query fails.
	 */
	public static Theme getFirstThemeByPoiId(int poiId) {
		Theme theme;
		try {
			PoiTheme poiTheme = getDbHandler()
					.getDao(PoiTheme.class)
					.queryBuilder()
					.orderBy("SortIndex", true)
					.where()
					.eq("PoiId", poiId)
					.queryForFirst();
			theme = poiTheme != null ? getTheme(poiTheme.getThemeId()) : null;
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			theme = null;
		}
		return theme;
	}

	/**
	 * Both conditions must hold, so this finds the single link between one theme and one POI.
	 */
	public static PoiTheme getPoiThemeForPoi(int themeId, int poiId) {
		try {
			return getDbHandler()
					.getDao(PoiTheme.class)
					.queryBuilder()
					.where()
					.eq("PoiId", poiId).and().eq("ThemeId", themeId)
					.queryForFirst();
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}

	public static List<Theme> getThemesByRouteId(int routeId) {
		try {
			//gets route theme
			List<RouteTheme> routeThemes =
					getDbHandler().getDao(RouteTheme.class).queryBuilder().where().eq("RouteId", routeId).query();

			List<Theme> themes = new ArrayList<Theme>();
			for (RouteTheme rt : routeThemes) {
				themes.add(getTheme(rt.getThemeId()));
			}
			return themes;
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}

	/**
	 * Unlike getFirstThemeByPoiId, this applies no ordering, so which link comes back for a POI
	 * with several themes is left to the database.
	 */
	public static PoiTheme getPoiThemeByPoiId(int poiId) {
		try {
			return getDbHandler().getDao(PoiTheme.class).queryBuilder().where().eq("PoiId", poiId).queryForFirst();
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}

	public static PoiTheme getPoiThemeById(int id) {
		return getDbHandler().getById("Id", id, PoiTheme.class);
	}

	public static ArrayList<Integer> getPoiThemeImageIds(int poiThemeId) {
		try {
			ArrayList<Integer> retVal = new ArrayList<>();
			// Only the ImageId column is selected, so each raw row holds that value at index 0.
			// The rows arrive in image SortIndex order.
			GenericRawResults<String[]> results =
					getDbHandler()
							.getDao(PoiThemeImage.class)
							.queryBuilder()
							.selectColumns("ImageId")
							.orderBy("SortIndex", true)
							.where()
							.eq("PoiThemeId", poiThemeId)
							.queryRaw();
			for (String[] strings : results) {
				retVal.add(Integer.parseInt(strings[0]));
			}
			return retVal;
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}

	public static List<PoiThemeImage> getPoiThemeImages(int poiThemeId) {
		try {
			return getDbHandler().getDao(PoiThemeImage.class).queryBuilder().orderBy("SortIndex", true).where().eq("PoiThemeId", poiThemeId).query();
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}

	public static Shop getShop(int poiThemeId) {
		try {
			return getDbHandler().getDao(Shop.class).queryBuilder().where().eq("PoiThemeId", poiThemeId).queryForFirst();
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}

	public static ProfileSelect getProfileSelectById(int id) {
		return getDbHandler().getById("Id", id, ProfileSelect.class);
	}

	public static long getProfileSelectCount() {
		return getDbHandler().count(ProfileSelect.class);
	}

	public static List<ProfileSelect> getAllProfileSelect() {
		return getDbHandler().getAll(ProfileSelect.class);
	}

	public static ProfileSelectPoi getProfileSelectPoiById(int id) {
		return getDbHandler().getById("Id", id, ProfileSelectPoi.class);
	}

	public static long getProfileSelectPoiCount() {
		return getDbHandler().count(ProfileSelectPoi.class);
	}

	public static List<ProfileSelectPoi> getAllProfileSelectPoi() {
		return getDbHandler().getAll(ProfileSelectPoi.class);
	}

	public static List<ProfileSelectPoi> getProfileSelectPoiByProfileSelectId(int profileSelectId) {
		return getDbHandler().getListById("ProfileSelectId", profileSelectId, ProfileSelectPoi.class);
	}

	/**
	 * Keeps the link-row order and makes one getTheme call per selected theme.
	 */
	public static ArrayList<Theme> getThemesByProfileSelectId(int profileSelectId) {
		try {
			List<ProfileSelectTheme> profileThemes =
					getDbHandler()
							.getDao(ProfileSelectTheme.class)
							.queryBuilder()
							.where()
							.eq("ProfileSelectId", profileSelectId)
							.query();
			ArrayList<Theme> themes = new ArrayList<Theme>();
			for (ProfileSelectTheme pt : profileThemes) {
				themes.add(getTheme(pt.getThemeId()));
			}
			return themes;
		} catch (SQLException e) {
			Timber.e(e, "DbError");
			return null;
		}
	}


	public static ArrayList<Integer> getPoiIdsByProfileSelectId(int profileSelectId) {
		return getPoiIdsByProfileSelectId(profileSelectId, false);
	}

	/**
	 * When the flag is true, the POI ids reached through the profile's selected themes come first,
	 * followed by the POIs selected directly. Duplicates are kept, so a POI found both ways
	 * appears twice.
	 */
	public static ArrayList<Integer> getPoiIdsByProfileSelectId(int profileSelectId, boolean considerThemeSelection) {
		ArrayList<Integer> poiIds = new ArrayList<>();
		if (considerThemeSelection) {
			//get themes
			List<ProfileSelectTheme> profileSelectThemes = getDbHandler().getListById("ProfileSelectId", profileSelectId, ProfileSelectTheme.class);
			//find pois from the themes path
			ArrayList<Integer> themeList = new ArrayList<>();
			for (ProfileSelectTheme profileSelectTheme : profileSelectThemes) {
				themeList.add(profileSelectTheme.getThemeId());
			}
			poiIds.addAll(PoiHandler.getPoiIdsByThemeIds(themeList));

		}
		//get pois
		List<ProfileSelectPoi> profileSelectPois = getDbHandler().getListById("ProfileSelectId", profileSelectId, ProfileSelectPoi.class);
		for (ProfileSelectPoi profileSelectPoi : profileSelectPois) {
			poiIds.add(profileSelectPoi.getPoiId());
		}
		return poiIds;
	}

	/**
	 * Mirrors getPoiIdsByProfileSelectId for routes. When the flag is true, route ids from the
	 * selected themes come first, then the directly selected routes, with no removal of
	 * duplicates.
	 */
	public static ArrayList<Integer> getRouteIdsByProfileSelectId(int profileSelectId, boolean considerRouteSelection) {
		ArrayList<Integer> routeIds = new ArrayList<>();
		if (considerRouteSelection) {
			//get themes
			List<ProfileSelectTheme> profileSelectThemes = getDbHandler().getListById("ProfileSelectId", profileSelectId, ProfileSelectTheme.class);
			//find routes from the themes path
			ArrayList<Integer> themeList = new ArrayList<>();
			for (ProfileSelectTheme profileSelectTheme : profileSelectThemes) {
				themeList.add(profileSelectTheme.getThemeId());
			}
			routeIds.addAll(RouteHandler.getRouteIdsByThemeIds(themeList));
		}
		//get routes
		List<ProfileSelectRoute> profileSelectRoutes = getDbHandler().getListById("ProfileSelectId", profileSelectId, ProfileSelectRoute.class);
		for (ProfileSelectRoute profileSelectRoute : profileSelectRoutes) {
			routeIds.add(profileSelectRoute.getRouteId());
		}
		return routeIds;
	}

	public static ProfileSelectRoute getProfileSelectRouteById(int id) {
		return getDbHandler().getById("Id", id, ProfileSelectRoute.class);
	}

	public static long getProfileSelectRouteCount() {
		return getDbHandler().count(ProfileSelectRoute.class);
	}

	public static List<ProfileSelectRoute> getAllProfileSelectRoute() {
		return getDbHandler().getAll(ProfileSelectRoute.class);
	}

	public static List<ProfileSelectRoute> getProfileSelectRouteByProfileSelectId(int profileSelectId) {
		return getDbHandler().getListById("ProfileSelectId", profileSelectId, ProfileSelectRoute.class);
	}

	public static ProfileSelectTheme getProfileSelectThemeById(int id) {
		return getDbHandler().getById("Id", id, ProfileSelectTheme.class);
	}

	public static long getProfileSelectThemeCount() {
		return getDbHandler().count(ProfileSelectTheme.class);
	}

	public static List<ProfileSelectTheme> getAllProfileSelectTheme() {
		return getDbHandler().getAll(ProfileSelectTheme.class);
	}

	public static List<ProfileSelectTheme> getProfileSelectThemeByProfileSelectId(int profileSelectId) {
		return getDbHandler().getListById("ProfileSelectId", profileSelectId, ProfileSelectTheme.class);
	}

}
