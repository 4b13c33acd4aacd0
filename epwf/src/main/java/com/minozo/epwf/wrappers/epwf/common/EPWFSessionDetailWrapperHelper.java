/*
 * Static accessors that read the session id and the session, stylesheet and cancel, failure and
 * success notification URLs from an XMLBeans SessionDetail. Each returns null when the
 * SessionDetail itself is null.
 */
package com.minozo.epwf.wrappers.epwf.common;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.SessionDetailDocument.SessionDetail;

public class EPWFSessionDetailWrapperHelper
{
    /**
     * This is the only getter here that passes its value through MiscUtils.getNotNullString. It
     * maps no blank id to null, so the method itself returns null only when sessionDetail is null.
     */
    public static String getSessionId(SessionDetail sessionDetail)
    {
        if (sessionDetail != null)
        {
            return MiscUtils.getNotNullString(WrapperHelper.getXmlValue(sessionDetail.xgetSessionId()));
        }
        else
        {
            return null;
        }
    }

    /**
     * The URLs are returned as the raw text from getXmlValue, with no blank-to-null mapping and no
     * format checks.
     */
    public static String getSessionURL(SessionDetail sessionDetail)
    {
        if (sessionDetail != null)
        {
            return WrapperHelper.getXmlValue(sessionDetail.xgetSessionURL());
        }
        else
        {
            return null;
        }
    }

    public static String getCancelNotificationURL(SessionDetail sessionDetail)
    {
        if (sessionDetail != null)
        {
            return WrapperHelper.getXmlValue(sessionDetail.xgetCancelNotificationURL());
        }
        else
        {
            return null;
        }
    }

    public static String getFailureNotificationURL(SessionDetail sessionDetail)
    {
        if (sessionDetail != null)
        {
            return WrapperHelper.getXmlValue(sessionDetail.xgetFailureNotificationURL());
        }
        else
        {
            return null;
        }
    }

    public static String getStyleSheetURL(SessionDetail sessionDetail)
    {
        if (sessionDetail != null)
        {
            return WrapperHelper.getXmlValue(sessionDetail.xgetStyleSheetURL());
        }
        else
        {
            return null;
        }
    }

    public static String getSuccessNotificationURL(SessionDetail sessionDetail)
    {
        if (sessionDetail != null)
        {
            return WrapperHelper.getXmlValue(sessionDetail.xgetSuccessNotificationURL());
        }
        else
        {
            return null;
        }
    }
}
