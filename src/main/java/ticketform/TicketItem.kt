package ticketform

/** One question of the ticket form, with the hint its empty input shows. */
class TicketItem(val title: String, val hint: String)
