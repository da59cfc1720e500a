// Session holding the District and BlackFriend DAOs, in the form greenDAO 3 generates.
package com.draretec.voice.baselib.db.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.draretec.voice.baselib.models.District;
import com.draretec.voice.baselib.models.BlackFriend;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig districtDaoConfig;
    private final DaoConfig blackFriendDaoConfig;

    private final DistrictDao districtDao;
    private final BlackFriendDao blackFriendDao;

    /**
     * Each DAO config from daoConfigMap is cloned before its identity scope is set up, so this
     * session's cached entities stay apart from any other session built from the same map.
     * daoConfigMap must hold an entry for both DAO classes, or get returns null and the clone call
     * throws.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        districtDaoConfig = daoConfigMap.get(DistrictDao.class).clone();
        districtDaoConfig.initIdentityScope(type);

        blackFriendDaoConfig = daoConfigMap.get(BlackFriendDao.class).clone();
        blackFriendDaoConfig.initIdentityScope(type);

        districtDao = new DistrictDao(districtDaoConfig, this);
        blackFriendDao = new BlackFriendDao(blackFriendDaoConfig, this);

        // Registering maps each entity class to its DAO, which the session's generic entity
        // methods look up.
        registerDao(District.class, districtDao);
        registerDao(BlackFriend.class, blackFriendDao);
    }

    /**
     * Empties both identity scopes, so later loads build fresh entities from the database instead
     * of returning cached ones.
     */
    public void clear() {
        districtDaoConfig.clearIdentityScope();
        blackFriendDaoConfig.clearIdentityScope();
    }

    public DistrictDao getDistrictDao() {
        return districtDao;
    }

    public BlackFriendDao getBlackFriendDao() {
        return blackFriendDao;
    }

}
