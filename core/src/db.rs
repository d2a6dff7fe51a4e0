//! The device file shop.sqlite: schema and the small helpers every module uses.
use crate::{PosException, R};
use rusqlite::{params, Connection, OptionalExtension};

pub const SCHEMA: &str = "
CREATE TABLE IF NOT EXISTS meta (key TEXT PRIMARY KEY, value TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS config (key TEXT PRIMARY KEY, value TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS people (
    person_id INTEGER PRIMARY KEY, first_name TEXT NOT NULL, last_name TEXT NOT NULL DEFAULT '',
    username TEXT, email TEXT NOT NULL DEFAULT '', phone TEXT NOT NULL DEFAULT '',
    role TEXT NOT NULL DEFAULT '', deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS modules (
    module_id TEXT PRIMARY KEY, name_key TEXT NOT NULL, desc_key TEXT NOT NULL,
    sort INTEGER NOT NULL, menu_group TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS grants (
    person_id INTEGER NOT NULL, permission TEXT NOT NULL, PRIMARY KEY (person_id, permission));
CREATE TABLE IF NOT EXISTS branches (
    location_id INTEGER PRIMARY KEY, name TEXT NOT NULL, deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS taxes (
    tax_id INTEGER PRIMARY KEY, name TEXT NOT NULL, percent_thousandths INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS items (
    item_id INTEGER PRIMARY KEY, item_number TEXT, name TEXT NOT NULL, category TEXT NOT NULL,
    cost_price INTEGER NOT NULL, unit_price INTEGER NOT NULL, vat_exempt INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS item_taxes (
    item_id INTEGER NOT NULL, tax_id INTEGER NOT NULL, PRIMARY KEY (item_id, tax_id));
CREATE TABLE IF NOT EXISTS stock (
    item_id INTEGER NOT NULL, location_id INTEGER NOT NULL, thousandths INTEGER NOT NULL,
    PRIMARY KEY (item_id, location_id));
CREATE TABLE IF NOT EXISTS customers (
    person_id INTEGER PRIMARY KEY, company_name TEXT NOT NULL DEFAULT '',
    account_number TEXT, taxable INTEGER NOT NULL DEFAULT 1, discount INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS suppliers (
    person_id INTEGER PRIMARY KEY, company_name TEXT NOT NULL, agency_name TEXT NOT NULL DEFAULT '',
    account_number TEXT);
CREATE TABLE IF NOT EXISTS vat_exempt (
    id INTEGER PRIMARY KEY, kind TEXT NOT NULL, name TEXT NOT NULL, id_number TEXT NOT NULL);
";

/// The module catalogue: id, sort, menu group ("home", "office" or "both").
pub const MODULES: &[(&str, i64, &str)] = &[
    ("home", 1, "both"),
    ("sales", 10, "home"),
    ("receivings", 20, "home"),
    ("items", 30, "home"),
    ("item_kits", 35, "home"),
    ("customers", 40, "home"),
    ("suppliers", 45, "home"),
    ("giftcards", 50, "home"),
    ("cashups", 55, "home"),
    ("expenses", 60, "home"),
    ("office", 90, "home"),
    ("reports", 100, "office"),
    ("employees", 110, "office"),
    ("taxes", 115, "office"),
    ("expenses_categories", 120, "office"),
    ("attributes", 125, "office"),
    ("notices", 130, "office"),
    ("config", 140, "office"),
];

pub fn err(e: rusqlite::Error) -> PosException {
    PosException::Database {
        detail: e.to_string(),
    }
}

pub fn open(file: &str) -> R<Connection> {
    let c = Connection::open(file).map_err(err)?;
    c.execute_batch("PRAGMA journal_mode=WAL; PRAGMA foreign_keys=ON;")
        .map_err(err)?;
    c.busy_timeout(std::time::Duration::from_secs(5))
        .map_err(err)?;
    Ok(c)
}

/// A new device file with the schema and the module catalogue.
pub fn create(file: &str) -> R<Connection> {
    let c = open(file)?;
    c.execute_batch(SCHEMA).map_err(err)?;
    for (id, sort, group) in MODULES {
        c.execute(
            "INSERT OR REPLACE INTO modules VALUES (?1, ?2, ?3, ?4, ?5)",
            params![
                id,
                format!("module_{id}"),
                format!("module_{id}_desc"),
                sort,
                group
            ],
        )
        .map_err(err)?;
    }
    Ok(c)
}

pub fn get(c: &Connection, table: &str, key: &str) -> R<Option<String>> {
    c.query_row(
        &format!("SELECT value FROM {table} WHERE key = ?1"),
        [key],
        |r| r.get(0),
    )
    .optional()
    .map_err(err)
}

pub fn set(c: &Connection, table: &str, key: &str, value: &str) -> R<()> {
    c.execute(
        &format!("INSERT OR REPLACE INTO {table} (key, value) VALUES (?1, ?2)"),
        [key, value],
    )
    .map_err(err)
    .map(|_| ())
}
