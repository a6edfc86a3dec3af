/*
 * Process-wide in-memory cache of contacts, extra contacts, calls keyed by cid, chat messages and
 * two expiring tokens, reached through getInstance. Loaders fill the collections and then set the
 * matching loaded flag; the find methods return null until that flag is set. clear empties every
 * collection and flag but keeps the tokens. Only getInstance takes the lock; the other methods use
 * the shared collections directly.
 */
package com.solrifen.urgencycall.store;

import com.common.util.Logger;
import com.solrifen.dao.Call;
import com.solrifen.dao.Contact;
import com.solrifen.dao.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallDataCache {
    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static CallDataCache instance;
    private static final Object lock = new Object();
    private List<Contact> contacts;
    private List<Contact> extraContacts;
    private boolean contactsLoaded = false;
    private boolean callsLoaded = false;
    /**
     * Keyed by Call.getCid(); a call with an existing cid replaces the old entry.
     */
    private Map<String, Call> callsById;
    private List<Message> messages;
    private boolean messagesLoaded = false;
    private String sessionToken;
    private String syncToken;
    /**
     * Expiry times in epoch milliseconds; they stay 0 until the matching setter runs, which makes
     * the getters return "".
     */
    private long sessionExpiry;
    private long syncExpiry;

    private CallDataCache() {
        contacts = new ArrayList<>();
        extraContacts = new ArrayList<>();
        callsById = new HashMap<>();
        messages = new ArrayList<>();
    }

    public static CallDataCache getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new CallDataCache();
            }

            return instance;
        }
    }

    public void addContacts(List<Contact> data) {
        if (null != data && data.size() > 0) {
            contacts.addAll(data);
        }
    }

    public void addContact(Contact contact) {
        // Relies on Contact.equals, as the lookups below do. New contacts go to the front, while
        // addContacts appends.
        if (!contacts.contains(contact)) {
            contacts.add(0, contact);
        }
    }
    /**
     * Searches with a probe Contact carrying only the ctid, so a match depends on Contact.equals
     * comparing that id.
     */
    public Contact findMainContact(String ctid) {
        Contact ret = null;
        if (isContactsLoaded()) {
            Contact dummy = new Contact();
            dummy.setCtid(ctid);
            if (contacts.contains(dummy)) {
                ret = contacts.get(contacts.indexOf(dummy));
            }
        }

        return ret;
    }
    /**
     * Gated by isCallsLoaded rather than the contacts flag, so extra contacts are not searched
     * until markCallsLoaded has run.
     */
    public Contact findExtraContact(String contactId) {
        Contact ret = null;
        if (isCallsLoaded()) {
            Contact dummy = new Contact();
            dummy.setCtid(contactId);
            if (extraContacts.contains(dummy)) {
                ret = extraContacts.get(extraContacts.indexOf(dummy));
            }
        }

        return ret;
    }
    /**
     * Tries the preferred list first and then the other; null when neither finds the id or its
     * gate flag is unset.
     */
    public Contact findContactByPriority(String contactId, boolean mainFirst) {
        Contact ret;
        if (mainFirst) {
            ret = findMainContact(contactId);
            if (null == ret) {
                ret = findExtraContact(contactId);
            }
        } else {
            ret = findExtraContact(contactId);
            if (null == ret) {
                ret = findMainContact(contactId);
            }
        }

        return ret;
    }
    public List<Contact> getActiveContacts() {
        List<Contact> result = new ArrayList<>();
        for (Contact c : contacts) {
            if (c.getStatus() == 1) {
                result.add(c);
            }
        }
        return result;
    }
    /**
     * Returns the live list, so caller changes alter the cache; getMessages instead returns a
     * shallow copy.
     */
    public List<Contact> getExtraContacts() {
        return extraContacts;
    }

    public List<Message> getMessages() {
        List<Message> cloned = new ArrayList<>();
        cloned.addAll(messages);
        return cloned;
    }
    public List<Contact> getContacts() {
        return contacts;
    }
    public void addExtraContacts(List<Contact> data) {
        if (null != data && data.size() > 0) {
            extraContacts.addAll(data);
        }
    }

    public Call getCall(String cid) {
        return callsById.get(cid);
    }
    public boolean hasCall(String cid) {
        return callsById.containsKey(cid);
    }
    public int getCallCount() {
        return callsById.size();
    }
    public void putCall(Call call) {
        if (null != call) {
            callsById.put(call.getCid(), call);
        }
    }
    public void putCalls(List<Call> data) {
        if (null != data && data.size() > 0) {
            for (Call c : data) {
                callsById.put(c.getCid(), c);
            }
        }
    }
    public void removeCall(String cid) {
        callsById.remove(cid);
    }


    /**
     * 统计状态不大于1的联系人数
     */
    public int countOnlineContacts() {
        int ret = 0;
        for (Contact item : contacts) {
            if (item.getStatus() <= 1) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * 标记通讯录已加载
     *
     */
    public void markContactsLoaded() {
        this.contactsLoaded = true;
    }
    public boolean isContactsLoaded() {
        return contactsLoaded;
    }

    public void markCallsLoaded() {
        this.callsLoaded = true;
    }
    public boolean isCallsLoaded() {
        return callsLoaded;
    }


    /**
     * 获取在线的电话列表
     */
    public List<String> getActiveContactIds() {
        List<String> result = new ArrayList<>();
        if (contacts.size() > 0) {
            for (Contact item : contacts) {
                if (item.getStatus() == 1) {
                    result.add(item.getCtid());
                }
            }
        }

        return result;
    }

    /**
     * Example: ttl 3600 set at time T gives expiry T + 3,600,000 ms; getSessionToken starts
     * returning "" 10 s earlier.
     */
    public void setSessionToken(String sessionToken, int ttl) {
        this.sessionToken = sessionToken;
        this.sessionExpiry = System.currentTimeMillis() + 1000 * ttl;
    }

    public void setSyncToken(String syncToken, int ttl) {
        this.syncToken = syncToken;
        this.syncExpiry = System.currentTimeMillis() + 1000 * ttl;
    }

    /**
     * 添加聊天记录。根据call内部的ctdt决定插入到相应的位置
     *
     */
    public void insertMessagesSorted(List<Message> data) {
        if (null != data && data.size() > 0) {
            int idx = 0;
            Call call = data.get(0).getCall();
            int size = messages.size();
            Message msg;
            Call msgCall;
            if (call != null) {
                while (idx < size) {
                    msg = messages.get(idx);
                    msgCall = msg.getCall();
                    if (msgCall != null) {
                        try {
                            if (msgCall.getCtdt().after(call.getCtdt())) {
                                idx++;
                            } else {
                                break;
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }

            if (idx >= size) {
                messages.addAll(data);
            } else {
                messages.addAll(idx, data);
            }
        }
    }
    /**
     * 添加聊天记录列表（在某个位置
     *
     */
    public boolean insertMessages(int index, List<Message> data) {
        // An index outside 0..size makes the list throw IndexOutOfBoundsException.
        return messages.addAll(index, data);
    }

    public boolean addMessages(List<Message> data) {
        return messages.addAll(data);
    }
    public void insertMessage(int index, Message msg) {
        messages.add(index, msg);
    }

    /**
     * 移除Call对应的聊天消息（从第一条起连续的部分）
     *
     */
    public void removeMessagesByCid(final String cid) {
        int idx = 0;
        int size = messages.size();
        boolean found = false;
        Message msg;
        for (; idx < size; idx++) {
            msg = messages.get(idx);
            if (msg.getCid().equals(cid)) {
                found = true;
                break;
            }
        }

        if (found) {
            while (idx < messages.size()) {
                msg = messages.get(idx);
                if (msg.getCid().equals(cid)) {
                    messages.remove(idx);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 标记消息已加载
     *
     */
    public void markMessagesLoaded() {
        this.messagesLoaded = true;
    }
    public boolean isMessagesLoaded() {
        return messagesLoaded;
    }

    /**
     * 清除所有缓存信息
     *
     */
    public void clear() {
        contacts.clear();
        extraContacts.clear();
        callsById.clear();
        messages.clear();
        callsLoaded = false;
        contactsLoaded = false;
        messagesLoaded = false;
    }

    /**
     * Returns "" once now is within 10 s of expiry; before any set, expiry is 0, so the result is
     * always "". Example: with expiry 100,000 the token is returned up to now 90,000 and "" from
     * 90,001.
     */
    public String getSessionToken() {
        long now = System.currentTimeMillis();
        if (now + 10000/*更新session前缓冲10秒*/ > sessionExpiry) {
            return "";
        }

        return sessionToken;
    }

    /**
     * Same 10-second rule as getSessionToken, applied to syncExpiry.
     */
    public String getSyncToken() {
        long now = System.currentTimeMillis();
        if (now + 10000/*更新sync前缓冲10秒*/ > syncExpiry) {
            return "";
        }

        return syncToken;
    }
}
