INSERT OR IGNORE INTO users (email, name, profile_image_url, cover_image_url) VALUES (?, ?, ?, ?);
