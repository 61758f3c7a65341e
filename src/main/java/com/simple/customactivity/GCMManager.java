package com.simple.customactivity;

/**
 * Singleton that keeps the push registration id for the game to read.
 */
public class GCMManager {

    private static GCMManager s_instance = null;

    private String m_registrationId = null;

    public static GCMManager getInstance()
    {
        if (s_instance == null) {
            s_instance = new GCMManager();
        }
        return s_instance;
    }

    public void GCMRegisteration(String registrationId)
    {
        m_registrationId = registrationId;
    }

    public String GetRegistrationId()
    {
        return m_registrationId;
    }
}
