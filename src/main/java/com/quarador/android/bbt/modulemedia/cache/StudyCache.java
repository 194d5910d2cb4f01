/*
 * Holds two process-wide mutable objects, a StudyRecord and a StudyState, that are shared by every
 * caller. Each is created on its first request and then reused for the rest of the process. The
 * getters check for null, lock on the class and check again, so concurrent first calls still end
 * up with a single instance. Callers read and write the public fields directly. Nothing here
 * resets or replaces an instance once it exists, so clearing old values is left to the callers.
 */
package com.quarador.android.bbt.modulemedia.cache;

import java.util.Arrays;

public final class StudyCache
{
        private static StudyState state;
        private static StudyRecord record;

        private StudyCache()
        {
        }

        /**
         * Returns the single record and creates it on the first call. The second null check inside
         * the lock stops two threads that both saw null from each creating a record.
         */
        public static StudyRecord getRecord()
        {
                if(StudyCache.record == null)
                {
                        synchronized(StudyCache.class)
                        {
                                if(StudyCache.record == null)
                                {
                                        record = new StudyRecord();
                                }
                        }
                }
                return record;
        }

        /**
         * Uses the same lazy, double-checked creation as getRecord, but for the state object.
         */
        public static StudyState getState()
        {
                if(StudyCache.state == null)
                {
                        synchronized(StudyCache.class)
                        {
                                if(StudyCache.state == null)
                                {
                                        state = new StudyState();
                                }
                        }
                }
                return state;
        }

        /**
         * The constructor is private, so getRecord is the only way to obtain an instance.
         */
        public static class StudyRecord
        {
                public String courseId;

                public String cwid;

                public String pathNo;

                public String studentNo;

                public String recordId;

                //是否提交过
                public boolean uploaded = false;

                public int position;

                public int duration;

                public boolean pending;

                private StudyRecord()
                {
                }

                @Override
                public String toString()
                {
                        return "Record{" + "mCourseid='" + courseId + '\'' + ", mCwid='" + cwid + '\'' + ", mPathno='" + pathNo + '\'' + ", mStudentno='" + studentNo + '\'' + ", mId='" + recordId + '\'' + ", mUploaded=" + uploaded + ", mPosition=" + position + ", mDuration=" + duration + '}';
                }
        }

        public static class StudyState
        {
                public boolean finished;
                public boolean videoPass;
                public boolean hasQa;

                public String cwidName;
                /**
                 * toString prints this with Arrays.toString, which shows "null" while it is unset.
                 */
                public int[] cwidLocal;

                private StudyState()
                {
                }

                @Override
                public String toString()
                {
                        return "StudyState{" + "mIsFinish=" + finished + ", mVideoPass=" + videoPass + ", mHasqa=" + hasQa + ", mCwidName='" + cwidName + '\'' + ", mCwidLocal=" + Arrays.toString(cwidLocal) + '}';
                }
        }
}
