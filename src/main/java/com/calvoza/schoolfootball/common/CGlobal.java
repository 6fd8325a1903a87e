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

    /**
     * Always replaces the cached instance. Code that kept the old reference keeps using it.
     */
    public static void setCContext() {
        m_Contex = new CContext(mContext);
    }

    public static CUser m_User = null;
}
