package com.brivelia.live.reserve;

/**
 * The choice made in the reservation dialog.
 */
public interface ReserveListener {
    void onCancelReserve(ReserveItem reserve);

    /** item is the reservation at the same time that gives way, or null. */
    void onReserve(ReserveItem reserve, ReserveItem item);

    void onDismiss();
}
