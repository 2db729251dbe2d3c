/*
 * Single shared factory that maps a numeric type code to a DAO: 1 QuietNotificationDao, 2
 * JunkCheckDao, 3 NetworkProtectDao, 4 AntivirusDao.
 */
package com.dalrotor.removal.for_.android.quietnotifications.storage;

import java.util.HashMap;
import java.util.Map;

public class DaoFactory {
    private static DaoFactory instance = new DaoFactory();
    private Map<Integer, BaseDao> daoCache = new HashMap<Integer, BaseDao>();

    private DaoFactory() {
    }

    private QuietNotificationDao createQuietNotificationDao() {
        return new QuietNotificationDao();
    }

    private JunkCheckDao createJunkCheckDao() {
        return new JunkCheckDao();
    }

    private NetworkProtectDao createNetworkProtectDao() {
        return new NetworkProtectDao();
    }

    private AntivirusDao createAntivirusDao(){return new AntivirusDao();}

    public static DaoFactory getInstance() {
        return instance;
    }

    /**
     * Looks the code up in daoCache first and builds a DAO only on a miss. An unknown code returns
     * null, so callers must check before use. Case 4 has no break, but it falls into the empty
     * default and still returns the AntivirusDao.
     */
    public ItemDao createItemDao(int type) {
        ItemDao itemDao = daoCache.get(type);
        if (itemDao == null) {
            switch (type) {
                case 1:
                    itemDao = createQuietNotificationDao();
                    break;
                case 2:
                    itemDao = createJunkCheckDao();
                    break;
                case 3:
                    itemDao = createNetworkProtectDao();
                    break;
                case 4:
                    itemDao = createAntivirusDao();
                default:
                    break;
            }
        }
        return itemDao;
    }

}
