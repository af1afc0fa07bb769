CREATE TABLE results (
    iyc_id INTEGER NOT NULL REFERENCES iycs (id),
    rank INTEGER NOT NULL,
    plus_id TEXT NOT NULL REFERENCES plus_accounts (plus_id),
    PRIMARY KEY (iyc_id, rank)
);
