package I5

import androidx.annotation.StringRes

/** The view model of the ticket form, under the name TicketLayout imports. */
typealias TicketViewModel = ticketform.TicketViewModel

/** One question of the ticket form: its title and the hint shown while the answer is empty. */
class TicketType(@StringRes val title: Int, @StringRes val hint: Int)
