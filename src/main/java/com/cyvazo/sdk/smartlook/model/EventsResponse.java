package com.cyvazo.sdk.smartlook.model;

/**
 * Answer to identify, update and event-batch requests; only its ok flag is read.
 */
public final class EventsResponse extends ApiResponse {
}
