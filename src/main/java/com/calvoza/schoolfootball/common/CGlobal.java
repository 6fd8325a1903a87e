package com.calvoza.schoolfootball.common;

import android.content.Context;

import com.calvoza.schoolfootball.model.CContext;
import com.calvoza.schoolfootball.model.CUser;

public class CGlobal {
    public static Context mContext;
    public static CContext m_Contex = null;

    /**
     * Built lazily from the mContext value at the first call, so mContext must be assigned before
     * that call.
     */
    public static CContext GetCtx() {
        if (m_Contex == null) m_Contex = new CContext(mContext);
        return m_Contex;
    }

    public static String SERVICE_ADDR = "http://www.appserver.example:93";
    /** The push broker that PushService connects to; the start command and tests point it at this machine. */
    public static String MQTT_ADDR = "tcp://www.appserver.example:1883";

    /**
     * Always replaces the cached instance, closing its database so that it does not leak. Code that
     * kept the old reference keeps using it: its getters open the database again.
     */
    public static void setCContext() {
        if (m_Contex != null) m_Contex.close();
        m_Contex = new CContext(mContext);
    }

    public static CUser m_User = null;
}
