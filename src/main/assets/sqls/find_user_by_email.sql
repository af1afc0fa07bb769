SELECT id, email, name, profile_image_url, cover_image_url FROM users WHERE email = ?;
