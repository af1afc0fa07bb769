SELECT plus_id, rank FROM results WHERE iyc_id = ? ORDER BY rank;
