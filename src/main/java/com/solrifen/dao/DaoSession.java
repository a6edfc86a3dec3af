/*
 * Builds one DAO per table for a single session and exposes them through getters. Each DAO gets
 * its own clone of the config shared by DaoMaster, with the identity scope set for this session,
 * so cached entities are not shared between sessions. clear empties those caches.
 */
package com.solrifen.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig callDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig callRoomDaoConfig;
    private final DaoConfig messageDaoConfig;

    private final CallDao callDao;
    private final ContactDao contactDao;
    private final CallRoomDao callRoomDao;
    private final MessageDao messageDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the config held by DaoMaster. If the class
        // was not registered there, get returns null and the clone call throws
        // NullPointerException.
        callDaoConfig = daoConfigMap.get(CallDao.class).clone();
        callDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        callRoomDaoConfig = daoConfigMap.get(CallRoomDao.class).clone();
        callRoomDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is ready. Each receives this session so that the
        // entities it attaches can reach the other DAOs.
        callDao = new CallDao(callDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        callRoomDao = new CallRoomDao(callRoomDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);

        // Registering by entity class lets the base session route generic calls, such as inserting
        // an entity, to the matching DAO.
        registerDao(Call.class, callDao);
        registerDao(Contact.class, contactDao);
        registerDao(CallRoom.class, callRoomDao);
        registerDao(Message.class, messageDao);
    }
    
    public void clear() {
        // Drops the cached entities so later loads read fresh rows. Objects already returned to
        // callers are not changed.
        callDaoConfig.clearIdentityScope();
        contactDaoConfig.clearIdentityScope();
        callRoomDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
    }

    public CallDao getCallDao() {
        return callDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public CallRoomDao getCallRoomDao() {
        return callRoomDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

}
