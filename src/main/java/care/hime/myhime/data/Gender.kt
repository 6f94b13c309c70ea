package care.hime.myhime.data

/** The patient's gender; Unknown until they pick one or when the server sends none. */
enum class Gender { Male, Female, Unknown }
