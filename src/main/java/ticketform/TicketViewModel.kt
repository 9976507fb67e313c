package ticketform

import androidx.lifecycle.ViewModel

/**
 * The answers typed into the ticket form, one per ticket type of TicketLayout, in its order.
 */
class TicketViewModel : ViewModel() {

    val inputs = Array(3) { "" }

    /** The same answers, under the name the item views use. */
    val answers get() = inputs
}
