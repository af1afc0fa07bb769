CREATE INDEX results_idx1 ON results (plus_id);
