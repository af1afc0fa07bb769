INSERT INTO results (iyc_id, rank, plus_id) VALUES (?, ?, ?);
