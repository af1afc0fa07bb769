/*
 * Fixed app-wide values; the backup path embeds DB_VERSION, so version 2 gives /database-v2.db.
 */
package jp.beldania.kagurazaka.inyourcircles

public object Constants {
    public val APP_VERSION: Int = 8
    public val DB_VERSION: Int = 2
    public val SD_DIR_NAME: String = "IYC"
    public val DROPBOX_BACKUP_FILE_PATH: String = "/database-v$DB_VERSION.db"
    public val PROFILE_TILE_WIDTH: Int = 72
}
