/*
 * Keeps call rooms, contacts and calls in the local greenDAO database and syncs one type of
 * contact from the server into it and into the in-memory cache. Methods report 0 on success; 10081
 * marks rejected input or a storage failure, 10093 a network IOException, and other codes come
 * back from the server through RestApiClient. syncContacts drives the main path: fetch the list,
 * delete the local rows of that type, insert the fetched rows, then refreshContactCache reloads
 * the filtered rows into CallDataCache and, only on success, marks that list as loaded.
 */
package com.solrifen.urgencycall;

import android.text.TextUtils;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import com.common.util.Logger;
import com.solrifen.dao.Call;
import com.solrifen.dao.CallDao;
import com.solrifen.dao.CallRoom;
import com.solrifen.dao.Contact;
import com.solrifen.dao.ContactDao;
import com.solrifen.dao.DaoSession;
import com.solrifen.urgencycall.model.ModelList;
import com.solrifen.urgencycall.model.MySelfInfo;
import com.solrifen.urgencycall.store.CallDataCache;

import java.io.IOException;
import java.util.List;

public class CallRepository {
    /**
     * Supplied by the caller; every DAO used here is taken from this session.
     */
    private DaoSession daoSession;

    public CallRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public int saveCallRoom(CallRoom callRoom) {
        // 10081 is the default failure; a crid below 1 is rejected before the database is touched.
        int ec = 10081;
        if (callRoom.getCrid() < 1) {
            return ec;
        }

        // insert returns the new row id, so a positive id means the room was stored.
        if (daoSession.getCallRoomDao().insert(callRoom) > 0) {
            ec = 0;
        }
        return ec;
    }

    public int saveContact(Contact contact) {
        int ec;
        // TextUtils.isEmpty is true for null or "", so a contact without a ctid returns 10081.
        if (!TextUtils.isEmpty(contact.getCtid())) {
            List<Contact> contactList;
            Contact ct = null;

            ContactDao contactDao = daoSession.getContactDao();
            QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
            // Matching on ctid and ctype together means the same ctid under two types is kept as
            // two separate rows.
            queryBuilder.where(ContactDao.Properties.Ctid.eq(contact.getCtid()), ContactDao.Properties.Ctype.eq(contact.getCtype()));
            contactList = queryBuilder.build().list();
            // Only the first matching row is updated; any further matches are left as they are.
            if (contactList != null && contactList.size() > 0) {
                ct = contactList.get(0);
            }

            if (ct == null) {
                long id = contactDao.insert(contact);
                if (id > 0) {
                    ec = 0;
                    // The new row id is copied back so the caller's object can be updated or
                    // deleted later.
                    contact.setId(id);
                } else {
                    ec = 10081;
                }
            } else {
                // The caller's contact takes the stored id; status and ltdt are always
                // overwritten, while uname and ctlb change only when non-null, so a partial
                // contact keeps the stored name and label.
                contact.setId(ct.getId());
                ct.setStatus(contact.getStatus());
                if (contact.getUname() != null) {
                    ct.setUname(contact.getUname());
                }
                if (contact.getCtlb() != null) {
                    ct.setCtlb(contact.getCtlb());
                }
                ct.setLtdt(contact.getLtdt());
                ct.update();
                ec = 0;
            }
        } else {
            ec = 10081;
        }
        return ec;
    }

    /**
     * Calls with status other than 0, newest creation date first; at most limit of them, skipping
     * the first offset.
     */
    public List<Call> loadCalls(int offset, int limit) {
        QueryBuilder<Call> queryBuilder = this.daoSession.getCallDao().queryBuilder();
        queryBuilder.where(CallDao.Properties.Status.notEq(0));
        queryBuilder.orderDesc(CallDao.Properties.Ctdt);
        // Offset and limit page through the sorted rows; offset 20 with limit 10 returns the 21st
        // to 30th newest matching calls.
        queryBuilder.offset(offset);
        queryBuilder.limit(limit);
        return queryBuilder.build().list();
    }

    public List<Call> loadFlaggedCalls() {
        QueryBuilder<Call> queryBuilder = this.daoSession.getCallDao().queryBuilder();
        // Raw SQL on the flag column tests bit value 2: flag 3 gives 3 & 2 = 2 and matches, flag 1
        // gives 0 and is skipped; the oldest calls come first.
        queryBuilder.where(new WhereCondition.StringCondition("(flag & 2) != 0"));
        queryBuilder.orderAsc(CallDao.Properties.Ctdt);
        return queryBuilder.build().list();
    }

    public int syncContacts(int type, int tbIndex) {
        int resultCode = 0;
        RestApiClient api = RestApiClient.getInstance();

        try {
            // Type 0 is sent to the server as 0 and any other type as 2. fetchContacts returns
            // null for a null body or a non-zero code, and the client's stored code is then
            // returned as is.
            ModelList<Contact> contacts = api.fetchContacts(MySelfInfo.getInst().getUid(), type == 0 ? 0 : 2, tbIndex);
            if (contacts == null) {
                return api.getErrorCode();
            }

            ContactDao contactDao = daoSession.getContactDao();

            QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();

            // Every local row of this type is deleted before the fetched rows are inserted, so the
            // server list replaces the local one rather than merging with it.
            queryBuilder.where(ContactDao.Properties.Ctype.eq(type));
            List<Contact> old = queryBuilder.build().list();
            if (old != null && old.size() > 0) {
                for (Contact c : old) {
                    c.delete();
                }
            }
            List<Contact> contactList = contacts.getItems();
            if (contactList != null && contactList.size() > 0) {
                for (Contact contact : contactList) {
                    // The local type overwrites whatever the server sent, so a list fetched with
                    // server type 2 for local type 1 is stored as type 1.
                    contact.setCtype(type);
                    contactDao.insert(contact);
                }
            }
            // The cache is marked loaded only when it refreshes successfully. An IOException is
            // logged and returns 10093, the network error.
            if ((resultCode = refreshContactCache(type)) == 0) {
                if (type == 0) {
                    // Type 0 marks the contacts list loaded; any other type marks the calls list
                    // loaded.
                    CallDataCache.getInstance().markContactsLoaded();
                } else {
                    CallDataCache.getInstance().markCallsLoaded();
                }
            }
        } catch (IOException e) {
            Logger.log(e);
            resultCode = 10093;
        }
        return resultCode;
    }

    public int refreshContactCache(int contactType) {
        int ec = 0;
        List<Contact> contactList;
        try {
            QueryBuilder<Contact> queryBuilder = daoSession.getContactDao().queryBuilder();
            queryBuilder.where(ContactDao.Properties.Ctype.eq(contactType));
            // Type 0 hides status 3, any other type hides status 4, and every type hides status 5;
            // the separate where calls are combined with AND.
            if (contactType == 0) {
                queryBuilder.where(ContactDao.Properties.Status.notEq(3));
            } else {
                queryBuilder.where(ContactDao.Properties.Status.notEq(4));
            }
            queryBuilder.where(ContactDao.Properties.Status.notEq(5));
            queryBuilder.orderDesc(ContactDao.Properties.Ltdt);

            Query<Contact> dbQuery = queryBuilder.build();
            contactList = dbQuery.list();
            if (contactType == 0) {
                // The cached list is cleared and then refilled, so it mirrors the query result
                // instead of growing with each refresh.
                CallDataCache.getInstance().getContacts().clear();
                CallDataCache.getInstance().addContacts(contactList);
            } else {
                CallDataCache.getInstance().getExtraContacts().clear();
                CallDataCache.getInstance().addExtraContacts(contactList);
            }
        } catch (Exception e) {
            Logger.log(e);
            ec = 10081;
        }
        return ec;
    }
}
