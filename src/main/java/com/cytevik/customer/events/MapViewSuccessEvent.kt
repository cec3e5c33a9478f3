package com.cytevik.customer.events

/**
 * Posted on EventBus when the user chose, from the check-in prompt, to go on to the centre's map view.
 */
class MapViewSuccessEvent
