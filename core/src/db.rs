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
    deleted INTEGER NOT NULL DEFAULT 0, description TEXT NOT NULL DEFAULT '', supplier_id INTEGER,
    receiving_quantity INTEGER NOT NULL DEFAULT 1000, reorder_level INTEGER NOT NULL DEFAULT 0,
    stock_type INTEGER NOT NULL DEFAULT 0, item_type INTEGER NOT NULL DEFAULT 0,
    is_serialized INTEGER NOT NULL DEFAULT 0, hsn_code TEXT NOT NULL DEFAULT '',
    qty_per_pack INTEGER NOT NULL DEFAULT 1000, pack_name TEXT NOT NULL DEFAULT '', low_sell_item_id INTEGER,
    tax_category_id INTEGER, pic_filename TEXT NOT NULL DEFAULT '', cover_own INTEGER NOT NULL DEFAULT 0,
    cover_marks TEXT NOT NULL DEFAULT 'SC,PWD,NAAC,SP');
CREATE TABLE IF NOT EXISTS inventory (
    trans_id INTEGER PRIMARY KEY, item_id INTEGER NOT NULL, location_id INTEGER NOT NULL,
    person_id INTEGER NOT NULL, at TEXT NOT NULL, change INTEGER NOT NULL, reason TEXT NOT NULL DEFAULT '',
    comment TEXT NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS attribute_definitions (
    definition_id INTEGER PRIMARY KEY, name TEXT NOT NULL, kind INTEGER NOT NULL, group_id INTEGER,
    unit TEXT NOT NULL DEFAULT '', flags INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS attribute_values (
    definition_id INTEGER NOT NULL, value TEXT NOT NULL, PRIMARY KEY (definition_id, value));
CREATE TABLE IF NOT EXISTS item_attributes (
    item_id INTEGER NOT NULL, definition_id INTEGER NOT NULL, value TEXT NOT NULL,
    PRIMARY KEY (item_id, definition_id));
CREATE TABLE IF NOT EXISTS item_kits (
    item_kit_id INTEGER PRIMARY KEY, item_kit_number TEXT, name TEXT NOT NULL,
    description TEXT NOT NULL DEFAULT '', kit_item_id INTEGER, kit_discount INTEGER NOT NULL DEFAULT 0,
    kit_discount_type INTEGER NOT NULL DEFAULT 0, price_option INTEGER NOT NULL DEFAULT 0,
    print_option INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS item_kit_items (
    item_kit_id INTEGER NOT NULL, item_id INTEGER NOT NULL, quantity INTEGER NOT NULL,
    kit_sequence INTEGER NOT NULL, PRIMARY KEY (item_kit_id, item_id));
CREATE TABLE IF NOT EXISTS item_taxes (
    item_id INTEGER NOT NULL, tax_id INTEGER NOT NULL, PRIMARY KEY (item_id, tax_id));
CREATE TABLE IF NOT EXISTS stock (
    item_id INTEGER NOT NULL, location_id INTEGER NOT NULL, thousandths INTEGER NOT NULL,
    PRIMARY KEY (item_id, location_id));
CREATE TABLE IF NOT EXISTS customers (
    person_id INTEGER PRIMARY KEY, company_name TEXT NOT NULL DEFAULT '',
    account_number TEXT, taxable INTEGER NOT NULL DEFAULT 1, discount INTEGER NOT NULL DEFAULT 0,
    discount_type INTEGER NOT NULL DEFAULT 0, discount_code TEXT NOT NULL DEFAULT '',
    consent INTEGER NOT NULL DEFAULT 1, gender TEXT, address_1 TEXT NOT NULL DEFAULT '',
    address_2 TEXT NOT NULL DEFAULT '', city TEXT NOT NULL DEFAULT '', state TEXT NOT NULL DEFAULT '',
    zip TEXT NOT NULL DEFAULT '', country TEXT NOT NULL DEFAULT '', comments TEXT NOT NULL DEFAULT '',
    tax_id TEXT NOT NULL DEFAULT '', package_id TEXT, sales_tax_code_id TEXT, points INTEGER NOT NULL DEFAULT 0,
    created TEXT NOT NULL DEFAULT '', employee_id INTEGER);
CREATE TABLE IF NOT EXISTS suppliers (
    person_id INTEGER PRIMARY KEY, company_name TEXT NOT NULL DEFAULT '', agency_name TEXT NOT NULL DEFAULT '',
    account_number TEXT, category TEXT NOT NULL DEFAULT 'goods', gender TEXT,
    address_1 TEXT NOT NULL DEFAULT '', address_2 TEXT NOT NULL DEFAULT '', city TEXT NOT NULL DEFAULT '',
    state TEXT NOT NULL DEFAULT '', zip TEXT NOT NULL DEFAULT '', country TEXT NOT NULL DEFAULT '',
    comments TEXT NOT NULL DEFAULT '', tax_id TEXT NOT NULL DEFAULT '', bir_payee_type TEXT NOT NULL DEFAULT 'corporate',
    bir_vat_status TEXT NOT NULL DEFAULT 'vat', bir_atc TEXT NOT NULL DEFAULT '', bir_registered_name TEXT NOT NULL DEFAULT '',
    bir_registered_address TEXT NOT NULL DEFAULT '', bir_zip TEXT NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS giftcards (
    giftcard_id INTEGER PRIMARY KEY, giftcard_number TEXT NOT NULL, value INTEGER NOT NULL,
    person_id INTEGER, record_time TEXT NOT NULL DEFAULT '', deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS notices (
    notice_id INTEGER PRIMARY KEY, title TEXT NOT NULL, category TEXT NOT NULL, location_id INTEGER,
    message TEXT NOT NULL, author_id INTEGER NOT NULL, created TEXT NOT NULL DEFAULT '',
    deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS notice_people (
    notice_id INTEGER NOT NULL, person_id INTEGER NOT NULL, PRIMARY KEY (notice_id, person_id));
CREATE TABLE IF NOT EXISTS notice_reads (
    notice_id INTEGER NOT NULL, person_id INTEGER NOT NULL, at TEXT NOT NULL, PRIMARY KEY (notice_id, person_id));
CREATE TABLE IF NOT EXISTS reward_packages (
    package_id INTEGER PRIMARY KEY, package_name TEXT NOT NULL, points_percent INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS clock_spots (
    location_id INTEGER PRIMARY KEY, lat REAL NOT NULL, lng REAL NOT NULL, radius INTEGER NOT NULL, set_at TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS wallets (
    wallet_id INTEGER PRIMARY KEY, name TEXT NOT NULL, account TEXT NOT NULL DEFAULT '',
    fee_editable INTEGER NOT NULL DEFAULT 0, archived INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS wallet_fees (
    wallet_id INTEGER NOT NULL, service TEXT NOT NULL, percent INTEGER NOT NULL DEFAULT 0,
    minimum INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (wallet_id, service));
CREATE TABLE IF NOT EXISTS bir_machines (
    machine_id INTEGER PRIMARY KEY, name TEXT NOT NULL, min TEXT NOT NULL, sn TEXT NOT NULL,
    ptu TEXT NOT NULL DEFAULT '', deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS home_hidden (
    person_id INTEGER NOT NULL, card TEXT NOT NULL, at TEXT NOT NULL, PRIMARY KEY (person_id, card));
CREATE TABLE IF NOT EXISTS employees (
    person_id INTEGER PRIMARY KEY, gender TEXT, address_1 TEXT NOT NULL DEFAULT '',
    address_2 TEXT NOT NULL DEFAULT '', city TEXT NOT NULL DEFAULT '', state TEXT NOT NULL DEFAULT '',
    zip TEXT NOT NULL DEFAULT '', country TEXT NOT NULL DEFAULT '', comments TEXT NOT NULL DEFAULT '',
    language TEXT NOT NULL DEFAULT 'en');
CREATE TABLE IF NOT EXISTS tax_codes (
    tax_code_id INTEGER PRIMARY KEY, tax_code TEXT NOT NULL, tax_code_name TEXT NOT NULL,
    city TEXT NOT NULL DEFAULT '', state TEXT NOT NULL DEFAULT '', deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS tax_jurisdictions (
    jurisdiction_id INTEGER PRIMARY KEY, jurisdiction_name TEXT NOT NULL, tax_group TEXT NOT NULL,
    tax_type INTEGER NOT NULL DEFAULT 1, reporting_authority TEXT NOT NULL DEFAULT '',
    tax_group_sequence INTEGER NOT NULL DEFAULT 0, cascade_sequence INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS tax_categories (
    tax_category_id INTEGER PRIMARY KEY, tax_category TEXT NOT NULL,
    tax_group_sequence INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS tax_rates (
    tax_rate_id INTEGER PRIMARY KEY, rate_tax_code_id INTEGER NOT NULL, rate_tax_category_id INTEGER NOT NULL,
    rate_jurisdiction_id INTEGER NOT NULL, tax_rate INTEGER NOT NULL, tax_rounding_code INTEGER NOT NULL DEFAULT 1);
CREATE TABLE IF NOT EXISTS expense_categories (
    expense_category_id INTEGER PRIMARY KEY, category_name TEXT NOT NULL,
    category_description TEXT NOT NULL DEFAULT '', deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS expenses (
    expense_id INTEGER PRIMARY KEY, date TEXT NOT NULL, amount INTEGER NOT NULL,
    tax_amount INTEGER NOT NULL DEFAULT 0, payment_type TEXT NOT NULL, expense_category_id INTEGER NOT NULL,
    employee_id INTEGER NOT NULL, description TEXT NOT NULL DEFAULT '', supplier_id INTEGER,
    supplier_tax_code TEXT NOT NULL DEFAULT '', location_id INTEGER, deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS carts (person_id INTEGER PRIMARY KEY, cart TEXT NOT NULL, saved_at TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS sales (
    sale_id INTEGER PRIMARY KEY, sale_time TEXT NOT NULL, customer_id INTEGER, employee_id INTEGER NOT NULL,
    location_id INTEGER NOT NULL, mode TEXT NOT NULL, status INTEGER NOT NULL DEFAULT 0,
    comment TEXT NOT NULL DEFAULT '', invoice_number TEXT, total INTEGER NOT NULL DEFAULT 0, cart TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS sales_items (
    sale_id INTEGER NOT NULL, line INTEGER NOT NULL, item_id INTEGER NOT NULL, description TEXT NOT NULL DEFAULT '',
    serial_number TEXT NOT NULL DEFAULT '', quantity INTEGER NOT NULL, cost_price INTEGER NOT NULL,
    unit_price INTEGER NOT NULL, discount INTEGER NOT NULL DEFAULT 0, discount_type INTEGER NOT NULL DEFAULT 0,
    location_id INTEGER NOT NULL, PRIMARY KEY (sale_id, line));
CREATE TABLE IF NOT EXISTS sales_payments (
    sale_id INTEGER NOT NULL, payment_type TEXT NOT NULL, amount INTEGER NOT NULL, PRIMARY KEY (sale_id, payment_type));
CREATE TABLE IF NOT EXISTS cashups (
    cashup_id INTEGER PRIMARY KEY, location_id INTEGER NOT NULL, shift INTEGER NOT NULL DEFAULT 1,
    open_date TEXT NOT NULL, open_employee_id INTEGER NOT NULL, open_amount_cash INTEGER NOT NULL DEFAULT 0,
    transfer_amount_cash INTEGER NOT NULL DEFAULT 0, close_date TEXT, close_employee_id INTEGER,
    closed_amount_cash INTEGER NOT NULL DEFAULT 0, closed_amount_due INTEGER NOT NULL DEFAULT 0,
    closed_amount_card INTEGER NOT NULL DEFAULT 0, closed_amount_check INTEGER NOT NULL DEFAULT 0,
    note INTEGER NOT NULL DEFAULT 0, description TEXT NOT NULL DEFAULT '', counts TEXT NOT NULL DEFAULT '[]',
    deleted INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS cash_moves (
    move_id INTEGER PRIMARY KEY, cashup_id INTEGER NOT NULL, direction TEXT NOT NULL, amount INTEGER NOT NULL,
    reason TEXT NOT NULL, note TEXT NOT NULL DEFAULT '', at TEXT NOT NULL, person_id INTEGER NOT NULL,
    voided INTEGER NOT NULL DEFAULT 0, void_reason TEXT NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS z_readings (
    z_id INTEGER PRIMARY KEY, machine_id INTEGER NOT NULL, z_counter INTEGER NOT NULL, from_time TEXT NOT NULL,
    to_time TEXT NOT NULL, person_id INTEGER NOT NULL, first_sale INTEGER, last_sale INTEGER,
    sales INTEGER NOT NULL DEFAULT 0, UNIQUE (machine_id, z_counter));
CREATE TABLE IF NOT EXISTS receiving_carts (person_id INTEGER PRIMARY KEY, cart TEXT NOT NULL, saved_at TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS receivings (
    receiving_id INTEGER PRIMARY KEY, receiving_time TEXT NOT NULL, supplier_id INTEGER, employee_id INTEGER NOT NULL,
    mode TEXT NOT NULL, comment TEXT NOT NULL DEFAULT '', reference TEXT NOT NULL DEFAULT '',
    payment_type TEXT NOT NULL DEFAULT '', amount_tendered INTEGER, total INTEGER NOT NULL DEFAULT 0,
    source INTEGER NOT NULL, destination INTEGER NOT NULL DEFAULT 0, print INTEGER NOT NULL DEFAULT 0, draft_id INTEGER);
CREATE TABLE IF NOT EXISTS receivings_items (
    receiving_id INTEGER NOT NULL, line INTEGER NOT NULL, item_id INTEGER NOT NULL, description TEXT NOT NULL DEFAULT '',
    serial_number TEXT NOT NULL DEFAULT '', expiry TEXT NOT NULL DEFAULT '', quantity INTEGER NOT NULL,
    pack_size INTEGER NOT NULL DEFAULT 1000, cost_price INTEGER NOT NULL, unit_price INTEGER NOT NULL,
    discount INTEGER NOT NULL DEFAULT 0, discount_type INTEGER NOT NULL DEFAULT 0, location_id INTEGER NOT NULL,
    PRIMARY KEY (receiving_id, line));
CREATE TABLE IF NOT EXISTS receiving_drafts (
    draft_id INTEGER PRIMARY KEY, status TEXT NOT NULL DEFAULT 'pending', supplier_id INTEGER, dr_no TEXT NOT NULL,
    dr_date TEXT NOT NULL, location_id INTEGER NOT NULL, instruction TEXT NOT NULL DEFAULT '',
    uploaded_by INTEGER NOT NULL, uploaded_at TEXT NOT NULL, changed_by INTEGER, changed_at TEXT NOT NULL DEFAULT '',
    reason TEXT NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS receiving_draft_lines (
    draft_id INTEGER NOT NULL, line INTEGER NOT NULL, dr_text TEXT NOT NULL, item_id INTEGER,
    quantity INTEGER NOT NULL, unit TEXT NOT NULL DEFAULT '', price INTEGER NOT NULL, lot TEXT NOT NULL DEFAULT '',
    expiry TEXT NOT NULL DEFAULT '', PRIMARY KEY (draft_id, line));
CREATE TABLE IF NOT EXISTS punches (
    punch_id INTEGER PRIMARY KEY, person_id INTEGER NOT NULL, location_id INTEGER NOT NULL, kind TEXT NOT NULL,
    at TEXT NOT NULL, proof TEXT, fix TEXT, void TEXT);
CREATE TABLE IF NOT EXISTS vat_exempt (
    id INTEGER PRIMARY KEY, kind TEXT NOT NULL, name TEXT NOT NULL, id_number TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS activity (
    activity_id INTEGER PRIMARY KEY, at TEXT NOT NULL, person_id INTEGER NOT NULL, kind TEXT NOT NULL,
    grp TEXT NOT NULL, tbl TEXT NOT NULL, rid TEXT NOT NULL, record TEXT NOT NULL DEFAULT '',
    before_json TEXT, after_json TEXT, device TEXT);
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
