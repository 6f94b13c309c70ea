/*
 * A request body that carries only an integer file_id.
 */
package care.hime.myhime.network

data class FileIdRequest(val file_id: Int)
