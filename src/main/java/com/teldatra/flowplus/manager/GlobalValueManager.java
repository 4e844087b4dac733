/*
 * Process-wide holder of trade records, payment records, monthly profit records and the user,
 * loaded from PersistenceManager when the singleton is first created. Callers get the live lists
 * and user object, change them in place, then call the matching set method to write the current
 * in-memory object back under its key. Last-update strings live in PreferenceManager under
 * caller-chosen keys, while the selected date is kept only in memory. clean drops the instance, so
 * the next getInstance reloads everything from storage.
 */
package com.teldatra.flowplus.manager;

import android.content.Context;
import android.text.TextUtils;

import com.teldatra.flowplus.entity.PayRec;
import com.teldatra.flowplus.entity.ProfitRec;
import com.teldatra.flowplus.entity.TradeRec;
import com.teldatra.flowplus.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 *<p>{@code GlobalValueManager}
 *<p>Desscription : 全局数据保存
 **/
public class GlobalValueManager {

    private static GlobalValueManager instance = null;

    /*流量交易记录*/
    private List<TradeRec> mTradeRecs;
    /*月度分润*/
    private List<ProfitRec> mProfitRecs;
    /*现金充值记录*/
    private List<PayRec> mPayRecs;
    /*用户基本信息*/
    private User mUser;

    private int mSelectedYear, mSelectedMonth, mSelectedDay;

    private static final String KEY_TRADEREC = "key_trade_rec";
    private static final String KEY_PROFITREC = "key_profit_rec";
    private static final String KEY_PAYREC = "key_pay_rec";
    private static final String KEY_USER = "key_user";


    /**
     * Public keys meant for setLastUpdate and getLastUpdate, which accept any key string as
     * className.
     */
    public static final String KEY_TRADEREC_LAST_UPDATE = "key_trade_rec_last_update";
    public static final String KEY_PROFITREC_LAST_UPDATE = "key_profit_rec_last_update";
    public static final String KEY_PAYREC_LAST_UPDATE = "key_pay_rec_last_update";


    /**
     * Synchronized so two threads cannot both see null and build two instances; the context
     * matters only on the first call, when load reads storage.
     */
    public static synchronized GlobalValueManager getInstance(Context context) {
        if (instance == null)
            instance = new GlobalValueManager(context);
        return instance;
    }

    private GlobalValueManager(Context context) {
        load(context);
    }

    /**
     * Each missing list is replaced by an empty one and a missing user by a new User, so the
     * getters return non-null objects after construction.
     */
    @SuppressWarnings("unchecked")
    private void load(Context context) {
        mTradeRecs = (List<TradeRec>) PersistenceManager.getInstance(context).getObject(KEY_TRADEREC);
        if (mTradeRecs == null)
            mTradeRecs = new ArrayList<TradeRec>();

        mPayRecs = (List<PayRec>) PersistenceManager.getInstance(context).getObject(KEY_PAYREC);
        if (mPayRecs == null)
            mPayRecs = new ArrayList<PayRec>();

        mProfitRecs = (List<ProfitRec>) PersistenceManager.getInstance(context).getObject(KEY_PROFITREC);
        if (mProfitRecs == null)
            mProfitRecs = new ArrayList<ProfitRec>();

        mUser = (User) PersistenceManager.getInstance(context).getObject(KEY_USER);

        if (mUser == null)
            mUser = new User();
    }

    public List<TradeRec> getTradeRecList() {
        return mTradeRecs;
    }

    /**
     * Takes no list: it persists whatever mTradeRecs holds now, so edit the list returned by
     * getTradeRecList before calling this.
     */
    public void setTradeRecList(Context context) {
        PersistenceManager.getInstance(context).putObject(KEY_TRADEREC, mTradeRecs);
    }


    public List<ProfitRec> getProfitRecList() {
        return mProfitRecs;
    }

    public void setProfitRecList(Context context) {
        PersistenceManager.getInstance(context).putObject(KEY_PROFITREC, mProfitRecs);
    }


    public List<PayRec> getPayRecList() {
        return mPayRecs;
    }

    public void setPayRecList(Context context) {
        PersistenceManager.getInstance(context).putObject(KEY_PAYREC, mPayRecs);
    }


    public User getUser() {
        return mUser;
    }

    /**
     * Writes the object returned by getUser under KEY_USER, including any changes made to it in
     * place.
     */
    public void setUser(Context context) {
        PersistenceManager.getInstance(context).putObject(KEY_USER, mUser);
    }


    public void setLastUpdate(Context context, String className, String value) {
        PreferenceManager.getInstance(context).putString(className, value);
    }

    /**
     * Returns "" when nothing is stored or the stored value is empty; otherwise it returns the
     * stored text after a fixed label, so a stored "10:30" comes back as the label followed by
     * "10:30".
     */
    public String getLastUpdate(Context context, String className) {
        String lastUpdate = PreferenceManager.getInstance(context).getString(className, "");
        return TextUtils.isEmpty(lastUpdate) ? "" : "上次更新时间" + lastUpdate;
    }

    /**
     * Kept only in memory and not persisted; a fresh instance after clean starts with all three at
     * 0.
     */
    public void setSelectedDate(int year, int month, int day) {
        mSelectedYear = year;
        mSelectedMonth = month;
        mSelectedDay = day;
    }

    public int getSelectedYear() {
        return mSelectedYear;
    }

    public int getSelectedMonth() {
        return mSelectedMonth;
    }

    public int getSelectedDay() {
        return mSelectedDay;
    }

    public static void clean() {
        instance = null;
    }
}
