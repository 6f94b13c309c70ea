package care.hime.myhime.data

/**
 * The server answered 404. It carries no message, so screens that show only messages treat a
 * missing resource as "nothing yet" rather than as an error.
 */
class NotFoundException : Exception()
