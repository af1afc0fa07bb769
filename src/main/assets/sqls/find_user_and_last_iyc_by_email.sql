SELECT users.id AS id, users.email AS email, users.name AS name,
    users.profile_image_url AS profile_image_url, users.cover_image_url AS cover_image_url,
    iycs.id AS iyc_id, iycs.fetched_unix_time AS fetched_unix_time
FROM users JOIN iycs ON iycs.user_id = users.id
WHERE users.email = ?
ORDER BY iycs.fetched_unix_time DESC, iycs.id DESC
LIMIT 1;
