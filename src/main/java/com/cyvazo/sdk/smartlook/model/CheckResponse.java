package com.cyvazo.sdk.smartlook.model;

import org.jetbrains.annotations.Nullable;

/**
 * The server's answer to the check request: the visitor id, where recordings and analytics are
 * written (a missing section means that kind of data is not allowed), the upload options and the
 * consent given.
 */
public final class CheckResponse extends ApiResponse {
    @Nullable
    private String vid;
    @Nullable
    private RecordingRef recording;
    @Nullable
    private AnalyticsInfo analytics;
    @Nullable
    private NetworkOptions options;
    @Nullable
    private Consent consent;

    @Nullable
    public final String getVid() {
        return this.vid;
    }

    @Nullable
    public final RecordingRef getRecording() {
        return this.recording;
    }

    @Nullable
    public final AnalyticsInfo getAnalytics() {
        return this.analytics;
    }

    @Nullable
    public final NetworkOptions getOptions() {
        return this.options;
    }

    @Nullable
    public final Consent getConsent() {
        return this.consent;
    }

    /**
     * Recording is allowed exactly when the response has a recording section, even if its writer
     * host is null.
     */
    public final boolean isRecordingAllowed() {
        return this.recording != null;
    }

    /**
     * Analytics is allowed exactly when the response has an analytics section, even if its writer
     * host is null.
     */
    public final boolean isAnalyticsAllowed() {
        return this.analytics != null;
    }

    /**
     * Where the videos of this visitor's records are uploaded.
     */
    public static final class RecordingRef {
        @Nullable
        private String writerHost;

        @Nullable
        public final String getWriterHost() {
            return this.writerHost;
        }
    }

    /**
     * Where the event batches of this visitor are uploaded.
     */
    public static final class AnalyticsInfo {
        @Nullable
        private String writerHost;

        @Nullable
        public final String getWriterHost() {
            return this.writerHost;
        }
    }

    /**
     * Upload options: the store group sent with every upload, whether mobile data may be used and
     * the longest record in ms.
     */
    public static final class NetworkOptions {
        @Nullable
        private String storeGroup;
        /**
         * A primitive, so when nothing sets it, it reads false, never null.
         */
        private boolean mobileData;
        /**
         * In ms. A primitive, so when nothing sets it, it reads 0, never null.
         */
        private long maxRecordDuration;

        @Nullable
        public final String getStoreGroup() {
            return this.storeGroup;
        }

        public final boolean getMobileDataFlag() {
            return this.mobileData;
        }

        public final long getMaxRecordDuration() {
            return this.maxRecordDuration;
        }
    }

    /**
     * What the user agreed to; api allows sending the user's identity.
     */
    public static final class Consent {
        /**
         * A primitive, so a response without it reads as false.
         */
        private boolean api;

        public final boolean getApi() {
            return this.api;
        }
    }
}
