/*
 * Lists the three states an upload can be in: processing, ready or failed.
 */
package care.hime.myhime.data

enum class UploadStatus { Processing, Ready, Failed }
