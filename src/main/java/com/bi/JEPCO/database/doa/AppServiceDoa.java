package com.bi.JEPCO.database.doa;

import com.bi.JEPCO.models.AppService;
import java.util.ArrayList;

/**
 * Persists app_services rows. Title acts as the key for updates and favourite lookups.
 * Declared in Java so that callers may read the getters as properties too.
 */
public interface AppServiceDoa {

    long saveAppService(AppService appService);
    ArrayList<AppService> getAllAppServices();
    ArrayList<AppService> getAllFavoriteAppServices();
    int getAllFavoriteCount();
    boolean isTitleFavorite(int title);
    ArrayList<Integer> getAllFavoriteTitles();
    long updateAppService(AppService appService);
    void deleteAllAppService();
    boolean isAppServicesNotEmpty();

}
