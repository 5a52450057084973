/*
 * Marker view implemented by ReportSchedule and its Builder alike.
 */
package com.galravan.photon.im.message;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ReportScheduleOrBuilder
        extends MessageLiteOrBuilder {
}
