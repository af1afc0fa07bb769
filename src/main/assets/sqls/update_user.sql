UPDATE users SET name = ?, profile_image_url = ?, cover_image_url = ? WHERE email = ?;
