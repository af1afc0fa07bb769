SELECT users.id AS id, users.email AS email, users.name AS name,
    users.profile_image_url AS profile_image_url, users.cover_image_url AS cover_image_url,
    iycs.fetched_unix_time AS fetched_unix_time
FROM iycs JOIN users ON users.id = iycs.user_id
WHERE iycs.id = ?;
