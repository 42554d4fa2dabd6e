/*
 * Signals a package version clash: LibraryClassLoader.checkValidity throws it when an optional
 * package requested for a loader is incompatible with a package of the same name already loaded
 * there. Every constructor forwards the originating class name, a numeric message id and zero to
 * nine message parameters unchanged to LocalizedException, so callers pick the overload that
 * matches the number of values their message needs.
 */
package com.hp.mwlabs.as.services.classloader;

import com.hp.mw.common.lang.LocalizedException;

public
class MismatchedPackagesException
	extends LocalizedException
{
    /**
     * With no parameters, only the class name and message id are passed on.
     */
    public MismatchedPackagesException(String className, int messageId)
    {
        super(className, messageId);
    }

    public MismatchedPackagesException(String className, int messageId,
                               Object para1)
    {
        super(className, messageId, para1);
    }

    public MismatchedPackagesException(String className, int messageId,
                               Object para1, Object para2)
    {
        super(className, messageId, para1, para2);
    }

    /**
     * checkValidity uses this form: the class name is LibraryClassLoader.CLASS, the message id is
     * 100 parsed from PKG_MISMATCH, and the three parameters are the package name, the
     * specification version already loaded and the version requested.
     */
    public MismatchedPackagesException(String className, int messageId,
                               Object para1, Object para2,
                               Object para3)
    {
        super(className, messageId, para1, para2, para3);
    }

    public MismatchedPackagesException(String className, int messageId,
                               Object para1, Object para2,
                               Object para3, Object para4)
    {
        super(className, messageId, para1, para2, para3, para4);
    }

    public MismatchedPackagesException(String className, int messageId,
                               Object para1, Object para2,
                               Object para3, Object para4,
                               Object para5)
    {
        super(className, messageId, para1, para2, para3, para4, para5);
    }

    public MismatchedPackagesException(String className, int messageId,
                               Object para1, Object para2,
                               Object para3, Object para4,
                               Object para5, Object para6)
    {
        super(className, messageId, para1, para2, para3, para4, para5, para6);
    }

    public MismatchedPackagesException(String className, int messageId,
                               Object para1, Object para2,
                               Object para3, Object para4,
                               Object para5, Object para6,
                               Object para7)
    {
        super(className, messageId, para1, para2, para3, para4, para5, para6,
              para7);
    }

    public MismatchedPackagesException(String className, int messageId,
                               Object para1, Object para2,
                               Object para3, Object para4,
                               Object para5, Object para6,
                               Object para7, Object para8)
    {
        super(className, messageId, para1, para2, para3, para4, para5, para6,
              para7, para8);
    }

    public MismatchedPackagesException(String className, int messageId,
                               Object para1, Object para2,
                               Object para3, Object para4,
                               Object para5, Object para6,
                               Object para7, Object para8,
                               Object para9)
    {
        // Nine parameters is the most any constructor takes.
        super(className, messageId, para1, para2, para3, para4, para5, para6,
              para7, para8, para9);
    }
}
