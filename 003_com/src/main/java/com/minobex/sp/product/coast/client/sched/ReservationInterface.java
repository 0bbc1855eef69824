package com.minobex.sp.product.coast.client.sched;

import com.minobex.sp.product.coast.comm.xml.sched.ReservationInfo;

/**
 * Takes the reservation a ReservationDialog built: true once the server has confirmed it; on
 * false the dialog stays open (the implementation shows the error).
 */
public interface ReservationInterface
{
    boolean makeReservation(ReservationInfo res);
}
