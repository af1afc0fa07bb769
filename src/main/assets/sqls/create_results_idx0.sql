CREATE INDEX results_idx0 ON results (iyc_id);
