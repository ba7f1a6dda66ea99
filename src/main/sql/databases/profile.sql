-- Asset database databases/profile: the user's saved routes and the day's observed delays and
-- platforms, opened by RouteSearchDatabase (SQLiteAssetHelper, version 5). Ships empty.
PRAGMA user_version = 5;

-- Saved (favourite) routes; departure_time holds the saved platform, transitions the line names.
CREATE TABLE route_search (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    timestamp INTEGER NOT NULL DEFAULT (strftime('%s', 'now')),
    title TEXT,
    departure TEXT NOT NULL,
    arrival TEXT NOT NULL,
    departure_time INTEGER NOT NULL DEFAULT 0,
    transitions TEXT NOT NULL DEFAULT '',
    is_favorite INTEGER NOT NULL DEFAULT 1,
    created_at TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,
    UNIQUE (departure, arrival, departure_time, transitions)
);

-- created_at is RouteSearchDatabase.getTodayDate() of the day the row was seen.
CREATE TABLE frequent_platform (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    code TEXT NOT NULL,
    station TEXT NOT NULL,
    platform INTEGER NOT NULL,
    created_at TEXT NOT NULL
);

CREATE TABLE average_delay (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    code TEXT NOT NULL,
    station TEXT NOT NULL,
    delay INTEGER NOT NULL,
    created_at TEXT NOT NULL
);
