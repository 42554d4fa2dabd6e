/*
 * Turns a numeric policy id into one of three policy objects, each a subclass of
 * AbstractClassLoaderPolicy. Each one sets its own m_policyId and overrides doneSearch, and the
 * three differ only in what doneSearch does when it is given a class. An unknown id is logged as a
 * warning and falls back to the return-first policy.
 */
package com.hp.mwlabs.as.services.classloader;

import com.hp.mw.common.util.logging.LogChannelFactory;

public class ClassLoaderPolicyFactory {


    /**
     * Used as the message key for the duplicate warning and, once parsed to 900, as the bundle
     * index of DuplicateClassNameException.
     */
    public static final String DUP_FOUND = "900";
    public static final String NO_POLICY_EXISTS = "901";

    private static final String CLASS = ClassLoaderPolicyFactory.class.getName();

    /**
     * Package-private, so only code in this package can obtain a policy.
     */
    static ClassLoaderPolicy getPolicy( int policyId) {
        switch (policyId) {
          case ClassLoaderPolicy.RETURN_FIRST_CLASS                 : return new ReturnFirstClassPolicy();
          case ClassLoaderPolicy.RETURN_FIRST_CLASS_WARN_DUPS       : return new ReturnFirstClassAndWarnDupsPolicy();
          case ClassLoaderPolicy.DISALLOW_DUPLICATE_CLASSES :  return new DisallowDupsPolicy();

          // For example, an id of 7 logs NO_POLICY_EXISTS with 7 and returns the same policy as id
          // 0.
          default:
            LogChannelFactory.getChannel().getLogger().warn(NO_POLICY_EXISTS,new Integer(policyId));
            return new ReturnFirstClassPolicy();

        }
    }

    private static class DisallowDupsPolicy extends AbstractClassLoaderPolicy {
        public DisallowDupsPolicy(){
            super();
            m_policyId = ClassLoaderPolicy.DISALLOW_DUPLICATE_CLASSES;
        }

        /**
         * Throws for any class passed with isOrigClass false; otherwise it returns false.
         */
        protected boolean doneSearch(Class foundClass, boolean isOrigClass) throws DuplicateClassNameException {
            if (!isOrigClass) {
                throw new DuplicateClassNameException(CLASS, Integer.parseInt(DUP_FOUND), foundClass);
            }
            return false;
        }
    }

    private static class ReturnFirstClassAndWarnDupsPolicy extends AbstractClassLoaderPolicy {
        public ReturnFirstClassAndWarnDupsPolicy(){
            super();
            m_policyId = ClassLoaderPolicy.RETURN_FIRST_CLASS_WARN_DUPS;
        }

        /**
         * Never throws; each class passed with isOrigClass false is logged under CLASS, and the
         * result is always false.
         */
        protected boolean doneSearch(Class foundClass, boolean isOrigClass) throws DuplicateClassNameException {
            if(!isOrigClass){
                // warn that dups found
                LogChannelFactory.getChannel(CLASS).getLogger(CLASS).warn(DUP_FOUND, foundClass);
            }
            return false;
        }
    }

    private static class ReturnFirstClassPolicy extends AbstractClassLoaderPolicy {
        public ReturnFirstClassPolicy (){
            super();
            m_policyId = ClassLoaderPolicy.RETURN_FIRST_CLASS;
        }

        /**
         * Returns true for every call, whatever its arguments, unlike the other two policies.
         */
        protected boolean doneSearch(Class foundClass, boolean isOrigClass) throws DuplicateClassNameException {
            return true;
        }
    }




}
