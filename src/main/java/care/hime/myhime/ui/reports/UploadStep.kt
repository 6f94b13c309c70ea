package care.hime.myhime.ui.reports

/** Steps of the upload flow, in order. */
enum class UploadStep { FindDrive, Zip, Upload }
