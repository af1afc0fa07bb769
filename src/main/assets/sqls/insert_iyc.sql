INSERT INTO iycs (user_id, fetched_unix_time) VALUES ((SELECT id FROM users WHERE email = ?), ?);
