SELECT iycs.id AS id, iycs.fetched_unix_time AS fetched_unix_time
FROM iycs JOIN users ON users.id = iycs.user_id
WHERE users.email = ?
ORDER BY iycs.fetched_unix_time DESC, iycs.id DESC;
