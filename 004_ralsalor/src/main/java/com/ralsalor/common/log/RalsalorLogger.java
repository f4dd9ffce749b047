package com.ralsalor.common.log;

/**
 * The message bundles of the Ralsalor loggers. Each constant names one
 * .properties bundle under com/ralsalor/common/log that holds the texts of
 * the message keys its loggers use.
 */
public interface RalsalorLogger {

    public enum MessagesBundles {
        BUILDER("builder"),
        SHARED_COMMON("shared-common"),
        SHARED_RUNTIME("shared-runtime"),
        BUILD_TOOLS_SERVER_BUNDLE("build-tools-server");

        private final String bundleName;

        private MessagesBundles(String name) {
            bundleName = "com.ralsalor.common.log.messages-" + name;
        }

        /**
         * @return the base name of the bundle, for {@link java.util.ResourceBundle#getBundle(String)}
         */
        public String getBundleName() {
            return bundleName;
        }
    }
}
