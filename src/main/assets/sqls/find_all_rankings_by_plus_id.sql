SELECT iycs.fetched_unix_time AS fetched_unix_time, results.rank AS rank
FROM iycs
    JOIN users ON users.id = iycs.user_id
    LEFT JOIN results ON results.iyc_id = iycs.id AND results.plus_id = ?
WHERE users.email = ?
ORDER BY iycs.fetched_unix_time, iycs.id;
