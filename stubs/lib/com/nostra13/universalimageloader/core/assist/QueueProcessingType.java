/*
 * Stand-in for Universal-Image-Loader, whose jar the app cannot use: its start-up sets builder fields
 * that the library keeps private.
 */
package com.nostra13.universalimageloader.core.assist;

public enum QueueProcessingType {
    /**
     * No LIFO here, unlike the library.
     */
    FIFO
}
