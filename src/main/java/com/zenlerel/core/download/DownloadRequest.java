/*
 * Describes one file download: the source URI, target folder, expected MD5 and length, a title and
 * description, and a scannable flag. The request exposes only getters, so it cannot change after
 * construction. It is built only through the nested Builder, whose build method passes its fields
 * to the private constructor and substitutes NO_MD5 when no checksum was given.
 */
package com.zenlerel.core.download;

import android.text.TextUtils;

import java.io.File;

public class DownloadRequest {

    /**
     * This marker is stored in place of a missing checksum, so getMd5 never returns null or an
     * empty string for a built request.
     */
    public static final String NO_MD5 = "no_md5_sign";

    private String mUri;

    private File mFolder;

    private String mMd5;

    /**
     * Stays at 0 when the builder never sets it.
     */
    private long mFileLength;

    private CharSequence mTitle;

    private CharSequence mDescription;

    /**
     * Only stored here; what it changes depends on the code that reads isScannable.
     */
    private boolean mScannable;

    private DownloadRequest(String uri,
                            String md5,
                            long fileLength,
                            File folder,
                            CharSequence title,
                            CharSequence description,
                            boolean isScannable) {

        this.mUri = uri;
        this.mFolder = folder;
        this.mMd5 = md5;
        this.mFileLength = fileLength;
        this.mTitle = title;
        this.mDescription = description;
        this.mScannable = isScannable;
    }

    private DownloadRequest() {

    }

    public String getUri() {
        return mUri;
    }

    public File getFolder() {
        return mFolder;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getDescription() {
        return mDescription;
    }

    public boolean isScannable() {
        return mScannable;
    }

    public String getMd5() {
        return mMd5;
    }

    public long getFileLength() {
        return mFileLength;
    }



    @Override
    public String toString() {
        return "DownloadRequest{" +
                "mUri='" + mUri + '\'' +
                ", mFolder=" + mFolder +
                ", mMd5='" + mMd5 + '\'' +
                ", mFileLength=" + mFileLength +
                ", mTitle=" + mTitle +
                ", mDescription=" + mDescription +
                ", mScannable=" + mScannable +
                '}';
    }

    /**
     * A mutable collector whose setters return the builder so calls can be chained. One builder
     * can build several requests, and each request takes the values current at that build call.
     */
    public static class Builder {

        private String mUri;

        private File mFolder;

        private String mMd5;

        private long mFileLength;

        private CharSequence mTitle;

        private CharSequence mDescription;

        private boolean mScannable;

        public Builder setUri(String uri) {
            mUri = uri;
            return this;
        }

        public Builder setFolder(File folder) {
            mFolder = folder;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            mDescription = description;
            return this;
        }

        public Builder setScannable(boolean isScannable) {
            mScannable = isScannable;
            return this;
        }

        public Builder setMd5(String md5) {
            mMd5 = md5;
            return this;
        }

        public Builder setFileLength(long fileLength) {
            mFileLength = fileLength;
            return this;
        }

        public DownloadRequest build() {
            // Both null and empty become NO_MD5. The result is also written back into the builder,
            // so later build calls keep NO_MD5 until setMd5 is called again.
            mMd5 = TextUtils.isEmpty(mMd5) ? NO_MD5 : mMd5;
            return new DownloadRequest(mUri,
                    mMd5,
                    mFileLength,
                    mFolder,
                    mTitle,
                    mDescription,
                    mScannable);
        }
    }
}
