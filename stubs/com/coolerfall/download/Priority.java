// Stand-in for the coolerfall download library (com.coolerfall.download): a download's priority.
package com.coolerfall.download;

public enum Priority {
    /**
     * Only HIGH is defined here; the library's enum also has LOW and NORMAL.
     */
    HIGH
}
