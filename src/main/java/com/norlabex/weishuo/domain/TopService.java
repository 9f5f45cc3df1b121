/*
 * Persists two lists of chat ids, one under MESSAGE_TOP and one under MESSAGE_DISTURB, each as a
 * JSON string array stored through RxSPTool. Nothing is cached in memory: each query parses the
 * stored string afresh, and each change reads the list, edits it and writes the whole list back
 * with Gson. init(Application) must run before getInstance(), which otherwise throws. The instance
 * holds no state of its own; the static context and the two stored keys are all that is shared.
 */
package com.norlabex.weishuo.domain;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hyphenate.easeui.utils.ParseJsonUtils;
import com.vondear.rxtool.RxSPTool;

import java.util.ArrayList;
import java.util.List;

public class TopService {
    /**
     * Set lazily by getInstance; volatile so the double-checked lock hands other threads a fully
     * built instance.
     */
    private volatile static TopService singleton = null;
    /**
     * Application context used by every storage call; set by init and checked on each getInstance
     * call.
     */
    private static Application mContext;
    private static final String MESSAGE_TOP = "message_top";
    private static final String MESSAGE_DISTURB = "message_disturb";

    private TopService() {
    }

    /**
     * Runs testInitialize before creating or returning the instance, so a call before init fails
     * even if an instance already exists.
     */
    public static TopService getInstance() {
        testInitialize();

        if (singleton == null) {//线程安全
            synchronized (TopService.class) {
                if (singleton == null) {//二次检查
                    singleton = new TopService();
                }
            }
        }
        return singleton;
    }

    public static void init(Application application) {
        mContext = application;
    }

    private static void testInitialize() {
        if (mContext == null) {
            throw new ExceptionInInitializerError("请先在全局Application中调用 UserService.init() 初始化！");
        }
    }

    /**
     * Falls back to an empty list when nothing is stored or when parsing throws, so corrupt stored
     * text reads as no pinned chats.
     */
    public List<String> getTopList() {
        String topData = RxSPTool.getString(mContext, MESSAGE_TOP);//获取置顶id列表
        List<String> strings = new ArrayList<>();
        if (!TextUtils.isEmpty(topData)) {
            try {
                strings = ParseJsonUtils.parseListData(topData, String.class);
            } catch (Exception e) {
                strings = new ArrayList<>();
            }
        }
        return strings;
    }

    /**
     * An id that is already pinned is moved to the end rather than duplicated, so the newest pin
     * is last. For example, with [a, b] stored, addTop(a) writes [b, a].
     */
    public void addTop(String chatId) {
        List<String> strings = getTopList();
        for (String s : strings) {
            if (s.equals(chatId)) {
                // The break straight after remove stops the for-each from advancing over the
                // changed list, which would throw ConcurrentModificationException.
                strings.remove(s);//存在就删除原来的添加新的
                break;
            }
        }
        strings.add(chatId);
        RxSPTool.putString(mContext, MESSAGE_TOP, new Gson().toJson(strings));
    }

    /**
     * Removes the first matching id and rewrites the stored list even when nothing matched.
     */
    public void removeTop(String chatId) {
        List<String> strings = getTopList();
        for (String s : strings) {
            if (s.equals(chatId)) {
                strings.remove(s);
                break;
            }
        }
        RxSPTool.putString(mContext, MESSAGE_TOP, new Gson().toJson(strings));
    }

    /**
     * Parses the stored list on every call and returns false when the id is absent or nothing is
     * stored.
     */
    public boolean isExistTop(String chatId) {
        List<String> topList = getTopList();
        boolean isExist = false;
        for (String s : topList) {
            if (s.equals(chatId)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Uses the same parse-or-empty fallback as getTopList, but reads the disturb key.
     */
    public List<String> getDisturbList() {
        String disturbData = RxSPTool.getString(mContext, MESSAGE_DISTURB);
        List<String> strings = new ArrayList<>();
        if (!TextUtils.isEmpty(disturbData)) {
            try {
                strings = ParseJsonUtils.parseListData(disturbData, String.class);
            } catch (Exception e) {
                strings = new ArrayList<>();
            }
        }
        return strings;
    }

    public void addDisturb(String chatId) {
        List<String> strings = getDisturbList();
        // An id already stored is not added again, so removeDisturb drops the only copy.
        if (!strings.contains(chatId)) strings.add(chatId);
        RxSPTool.putString(mContext, MESSAGE_DISTURB, new Gson().toJson(strings));
    }

    /**
     * Rewrites the stored list even when chatId was absent.
     */
    public void removeDisturb(String chatId) {
        List<String> strings = getDisturbList();
        for (String s : strings) {
            if (s.equals(chatId)) {
                strings.remove(s);
                break;
            }
        }
        RxSPTool.putString(mContext, MESSAGE_DISTURB, new Gson().toJson(strings));
    }

    public boolean isExistDisturb(String chatId) {
        List<String> disturbList = getDisturbList();
        boolean isExist = false;
        for (String s : disturbList) {
            if (s.equals(chatId)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }
}
