//! The shop a person has unlocked: settings, permissions, menus, the test shop's seed.
use crate::db::{self, err};
use crate::device::{Credential, Vault};
use crate::*;
use rusqlite::{params, Connection, OptionalExtension};
use std::sync::{Arc, Mutex};
use std::time::Instant;

pub struct Shop {
    pub file: String,
    pub person_id: i64,
    pub standalone: bool,
    pub conn: Mutex<Connection>,
    /// The person's credential as signed in, and the clock then: the session's own clock runs on
    /// from it, so the window ends while signed in as it would at unlock.
    signed_in: (Credential, i64, Instant),
}

impl Shop {
    pub fn open(file: &str, cred: Credential, now: i64, standalone: bool) -> R<Shop> {
        let c = db::open(file)?;
        c.execute_batch(db::SCHEMA).map_err(err)?;
        activity_log::watch(&c, cred.person_id)?;
        Ok(Shop {
            file: file.into(),
            person_id: cred.person_id,
            standalone,
            conn: Mutex::new(c),
            signed_in: (cred, now, Instant::now()),
        })
    }

    /// The sign-in's clock moved on by the time since.
    fn now(&self) -> i64 {
        self.signed_in.1 + self.signed_in.2.elapsed().as_secs() as i64
    }

    /// Every session call passes here, so each refuses once the person's window has passed.
    pub fn db<T>(&self, f: impl FnOnce(&Connection) -> R<T>) -> R<T> {
        self.signed_in.0.window(self.now(), !self.standalone)?;
        f(&self.conn.lock().unwrap_or_else(|e| e.into_inner()))
    }

    pub fn grants(&self) -> R<Vec<String>> {
        self.db(|c| {
            let mut st = c
                .prepare("SELECT permission FROM grants WHERE person_id = ?1")
                .map_err(err)?;
            let rows = st.query_map([self.person_id], |r| r.get(0)).map_err(err)?;
            rows.collect::<Result<_, _>>().map_err(err)
        })
    }

    pub fn may(&self, permission: &str) -> R<bool> {
        self.db(|c| {
            c.query_row(
                "SELECT 1 FROM grants WHERE person_id = ?1 AND permission = ?2",
                params![self.person_id, permission],
                |_| Ok(()),
            )
            .optional()
            .map(|o| o.is_some())
            .map_err(err)
        })
    }

    fn conf(&self, key: &str) -> R<Option<String>> {
        self.db(|c| db::get(c, "config", key))
    }
}

/// Role name -> the permissions it grants: module ids, Office tiles and a few rights.
pub fn role_grants(role: &str) -> Vec<&'static str> {
    const TILL: &[&str] = &[
        "home",
        "sales",
        "customers",
        "giftcards",
        "cashups",
        "office",
        "training",
        "timesheet",
    ];
    const STOCK: &[&str] = &[
        "home",
        "items",
        "item_kits",
        "receivings",
        "suppliers",
        "customers",
        "office",
        "training",
        "timesheet",
    ];
    const BUY: &[&str] = &[
        "home",
        "receivings",
        "suppliers",
        "items",
        "expenses",
        "office",
        "training",
        "timesheet",
    ];
    const ALL_TILES: &[&str] = &["training", "timesheet", "phones", "devices", "activity_log"];
    let all_modules = || db::MODULES.iter().map(|m| m.0).collect::<Vec<_>>();
    match role {
        "cashier" | "helper" => TILL.to_vec(),
        "clerk" => STOCK.to_vec(),
        "purchaser" => BUY.to_vec(),
        "manager" => {
            let mut v: Vec<_> = all_modules()
                .into_iter()
                .filter(|m| *m != "config")
                .collect();
            v.extend(ALL_TILES);
            v
        }
        "owner" | "support" => {
            let mut v = all_modules();
            v.extend(ALL_TILES);
            v.push("refer");
            v
        }
        _ => vec!["home"],
    }
}

pub fn add_person(
    c: &Connection,
    id: i64,
    first: &str,
    last: &str,
    username: &str,
    role: &str,
) -> R<()> {
    c.execute(
        "INSERT OR REPLACE INTO people (person_id, first_name, last_name, username, role) VALUES (?1, ?2, ?3, ?4, ?5)",
        params![id, first, last, username, role],
    )
    .map_err(err)?;
    for g in role_grants(role) {
        c.execute(
            "INSERT OR IGNORE INTO grants VALUES (?1, ?2)",
            params![id, g],
        )
        .map_err(err)?;
    }
    if role != "" {
        c.execute(
            "INSERT OR IGNORE INTO grants SELECT ?1, 'sales_' || location_id FROM branches",
            [id],
        )
        .map_err(err)?;
    }
    Ok(())
}

pub fn allow_offline(s: &Shop, person_id: i64, password: String, signed_in_at: i64) -> R<()> {
    if password.is_empty() {
        return Err(PosException::PasswordNeeded);
    }
    let known: bool = s.db(|c| {
        c.query_row(
            "SELECT 1 FROM people WHERE person_id = ?1 AND deleted = 0",
            [person_id],
            |_| Ok(()),
        )
        .optional()
        .map(|o| o.is_some())
        .map_err(err)
    })?;
    if !known {
        return Err(PosException::Invalid {
            detail: format!("no person {person_id}"),
        });
    }
    let mut v = Vault::load(&s.file)?;
    v.put(Credential::new(person_id, &password, signed_in_at));
    v.save(&s.file)
}

pub fn attributes_shown(s: &Shop) -> R<bool> {
    s.may("attributes")
}

pub fn bir_machine_id(s: &Shop) -> R<Option<i64>> {
    Ok(device(s)?.machine.map(|m| m.machine_id))
}

pub fn device(s: &Shop) -> R<DeviceInfo> {
    let saved = s.db(|c| db::get(c, "meta", "device"))?;
    Ok(saved
        .and_then(|j| serde_json::from_str(&j).ok())
        .unwrap_or(DeviceInfo {
            address: String::new(),
            name: String::new(),
            machine: None,
            link: String::new(),
        }))
}

pub fn set_device(s: &Shop, d: DeviceInfo) -> R<()> {
    let j = serde_json::to_string(&d).expect("device json");
    s.db(|c| db::set(c, "meta", "device", &j))
}

pub fn edition(s: &Shop) -> R<String> {
    Ok(s.db(|c| db::get(c, "meta", "edition"))?
        .unwrap_or_else(|| "full".into()))
}

pub fn limits(s: &Shop, now: String) -> R<Limits> {
    free::limits(s, &now)
}

pub fn free_export(s: &Shop, now: String, chunk_rows: u32) -> R<FreeExport> {
    free::export(s, &now, chunk_rows)
}

pub fn edits_modules(s: &Shop) -> R<bool> {
    s.may("config")
}

pub fn file(s: &Shop) -> R<String> {
    Ok(s.file.clone())
}

pub fn has_module(s: &Shop, module_id: String) -> R<bool> {
    s.may(&module_id)
}

pub fn info(s: &Shop) -> R<ShopInfo> {
    let t = |k: &str, d: &str| -> R<String> { Ok(s.conf(k)?.unwrap_or_else(|| d.into())) };
    let n =
        |k: &str, d: i64| -> R<i64> { Ok(s.conf(k)?.and_then(|v| v.parse().ok()).unwrap_or(d)) };
    let b = |k: &str, d: bool| -> R<bool> { Ok(s.conf(k)?.map(|v| v == "1").unwrap_or(d)) };
    Ok(ShopInfo {
        name: t("company", "")?,
        address: t("address", "")?,
        phone: t("phone", "")?,
        return_policy: t("return_policy", "")?,
        currency_symbol: t("currency_symbol", "₱")?,
        currency_decimals: n("currency_decimals", 2)?,
        tax_decimals: n("tax_decimals", 2)?,
        quantity_decimals: n("quantity_decimals", 0)?,
        cash_decimals: n("cash_decimals", 2)?,
        thousands_separator: b("thousands_separator", true)?,
        tax_included: b("tax_included", true)?,
        destination_tax: b("use_destination_based_tax", false)?,
        cash_rounding: b("cash_rounding", false)?,
        timezone: t("timezone", "Asia/Manila")?,
        date_format: t("date_format", "m/d/Y")?,
        time_format: t("time_format", "H:i:s")?,
        language: t("language", "en")?,
        number_locale: t("number_locale", "en_PH")?,
        invoices_enabled: b("invoice_enable", false)?,
        invoice_type: t("invoice_type", "invoice")?,
        work_orders_enabled: b("work_order_enable", false)?,
        rewards_enabled: b("customer_reward_enable", false)?,
        sc_pwd_vat_exempt: b("sc_pwd_vat_exempt", false)?,
        payment_options_order: t("payment_options_order", "cashdebitcredit")?,
        edition: edition(s)?,
    })
}

pub fn may_open_activity_log(s: &Shop) -> R<bool> {
    s.may("activity_log")
}

/// The person's granted modules of `group`; "both" modules belong to every group.
pub fn menu(s: &Shop, group: String) -> R<Vec<MenuModule>> {
    s.db(|c| {
        let mut st = c
            .prepare(
                "SELECT m.module_id, m.name_key, m.desc_key, m.sort FROM modules m
                 JOIN grants g ON g.permission = m.module_id AND g.person_id = ?1
                 WHERE m.menu_group = ?2 OR m.menu_group = 'both' ORDER BY m.sort",
            )
            .map_err(err)?;
        let rows = st
            .query_map(params![s.person_id, group], |r| {
                Ok(MenuModule {
                    module_id: r.get(0)?,
                    name_key: r.get(1)?,
                    desc_key: r.get(2)?,
                    sort: r.get(3)?,
                })
            })
            .map_err(err)?;
        rows.collect::<Result<_, _>>().map_err(err)
    })
}

/// The Office page's own tools the person may open, in the page's order.
pub fn office_tiles(s: &Shop) -> R<Vec<String>> {
    let g = s.grants()?;
    Ok(["training", "timesheet", "phones", "devices"]
        .iter()
        .filter(|t| g.iter().any(|x| x == *t))
        .map(|t| t.to_string())
        .collect())
}

pub fn person_id(s: &Shop) -> R<i64> {
    Ok(s.person_id)
}

/// The first branch the person may sell in.
pub fn sale_location(s: &Shop) -> R<i64> {
    s.db(|c| {
        c.query_row(
            "SELECT b.location_id FROM branches b JOIN grants g ON g.permission = 'sales_' || b.location_id
             WHERE g.person_id = ?1 AND b.deleted = 0 ORDER BY b.location_id LIMIT 1",
            [s.person_id],
            |r| r.get(0),
        )
        .optional()
        .map_err(err)
    })?
    .ok_or(PosException::NoBranch { can_set: false })
}

/// A session on its own connection to the same file and person.
fn sub<T: From<Arc<Shop>>>(s: &Shop) -> R<T> {
    Ok(Arc::new(Shop::open(
        &s.file,
        s.signed_in.0.clone(),
        s.now(),
        s.standalone,
    )?)
    .into())
}

pub fn open_activity_log(s: &Shop) -> R<ActivityLogSession> {
    sub(s)
}

pub fn open_attributes(s: &Shop) -> R<AttributesSession> {
    sub(s)
}

pub fn open_cashups(s: &Shop) -> R<CashupsSession> {
    sub(s)
}

pub fn open_customers(s: &Shop) -> R<CustomersSession> {
    sub(s)
}

pub fn open_devices(s: &Shop) -> R<DevicesSession> {
    sub(s)
}

pub fn open_employees(s: &Shop) -> R<EmployeesSession> {
    sub(s)
}

pub fn open_expense_categories(s: &Shop) -> R<ExpenseCategoriesSession> {
    sub(s)
}

pub fn open_expenses(s: &Shop) -> R<ExpensesSession> {
    sub(s)
}

pub fn open_giftcards(s: &Shop) -> R<GiftcardsSession> {
    sub(s)
}

pub fn open_home(s: &Shop) -> R<HomeSession> {
    sub(s)
}

pub fn open_item_kits(s: &Shop) -> R<ItemKitsSession> {
    sub(s)
}

pub fn open_items(s: &Shop) -> R<ItemsSession> {
    sub(s)
}

pub fn open_notices(s: &Shop) -> R<NoticesSession> {
    sub(s)
}

pub fn open_phones(s: &Shop) -> R<PhonesSession> {
    sub(s)
}

pub fn open_readings(s: &Shop) -> R<ReadingsSession> {
    sub(s)
}

pub fn open_receiving(s: &Shop, _now: String) -> R<ReceivingSession> {
    sub(s)
}

pub fn open_refer(s: &Shop) -> R<ReferSession> {
    sub(s)
}

pub fn open_register(s: &Shop, _now: String) -> R<RegisterSession> {
    sub(s)
}

pub fn open_reports(s: &Shop) -> R<ReportsSession> {
    sub(s)
}

pub fn open_settings(s: &Shop) -> R<SettingsSession> {
    sub(s)
}

pub fn open_suppliers(s: &Shop) -> R<SuppliersSession> {
    sub(s)
}

pub fn open_taxes(s: &Shop) -> R<TaxesSession> {
    sub(s)
}

pub fn open_timesheet(s: &Shop) -> R<TimesheetSession> {
    sub(s)
}

pub fn open_training(s: &Shop) -> R<TrainingSession> {
    sub(s)
}

/// The person's register layout ("tiles" or "list"), read back by the register's screen.
pub fn set_register_view(s: &Shop, view: String) -> R<RegisterViewSaved> {
    s.db(|c| db::set(c, "meta", &format!("register_view_{}", s.person_id), &view))?;
    Ok(RegisterViewSaved {
        saved: true,
        toast: Toast {
            success: true,
            parts: vec![],
        },
        view: Some(view),
        choice: None,
    })
}

/// The test shop's members by id: name, username, role.
pub const TEST_PEOPLE: &[(i64, &str, &str, &str, &str)] = &[
    (1, "Test", "Cashier", "cashier", "cashier"),
    (2, "Second", "Cashier", "second", "cashier"),
    (3, "Test", "Manager", "manager", "manager"),
    (102, "Test", "Helper", "helper", "helper"),
    (104, "Test", "Owner", "owner", "owner"),
    (105, "Test", "Clerk", "clerk", "clerk"),
    (112, "Test", "Purchaser", "purchaser", "purchaser"),
    (113, "Acme", "Support", "super", "support"),
];

/// (number, name, category, cost, price in centavos, stock in thousandths, vat exempt)
const TEST_ITEMS: &[(&str, &str, &str, i64, i64, i64, bool)] = &[
    (
        "4800016644290",
        "Instant Coffee 3-in-1",
        "Drinks",
        700,
        1000,
        120_000,
        false,
    ),
    (
        "4800361381123",
        "Bottled Water 500ml",
        "Drinks",
        1200,
        2000,
        48_000,
        false,
    ),
    (
        "4800024550019",
        "White Bread Loaf",
        "Bakery",
        4500,
        6000,
        15_000,
        false,
    ),
    (
        "4800194103114",
        "Rice 1kg",
        "Grocery",
        4800,
        5800,
        40_500,
        true,
    ),
    (
        "4800092110011",
        "Sardines in Tomato Sauce",
        "Canned",
        1900,
        2500,
        60_000,
        false,
    ),
    (
        "4806503300019",
        "Laundry Soap Bar",
        "Household",
        2100,
        2800,
        30_000,
        false,
    ),
    (
        "4800888100012",
        "Eggs (dozen)",
        "Fresh",
        8400,
        10200,
        10_000,
        true,
    ),
    (
        "4800010050015",
        "Cooking Oil 1L",
        "Grocery",
        9500,
        11900,
        12_000,
        false,
    ),
];

pub fn load_test_shop(s: &Shop) -> R<()> {
    s.db(|c| {
        // The seed is no one's edit: this connection records nothing more.
        c.execute_batch("BEGIN; DELETE FROM temp.activity_actor").map_err(err)?;
        let r = (|| {
            for (k, v) in [
                ("company", "Test Shop"),
                ("address", "1 Rizal Avenue, Manila"),
                ("phone", "+63 2 8123 4567"),
                ("return_policy", "Returns within 7 days with receipt."),
                ("language", "en"),
                ("timeclock_enable", "1"),
            ] {
                db::set(c, "config", k, v)?;
            }
            db::set(c, "meta", "test_shop", "1")?;
            c.execute("INSERT OR REPLACE INTO branches (location_id, name) VALUES (1, 'Main Branch')", [])
                .map_err(err)?;
            for (id, first, last, user, role) in TEST_PEOPLE {
                add_person(c, *id, first, last, user, role)?;
            }
            c.execute("INSERT OR REPLACE INTO taxes VALUES (1, 'VAT', 12000)", []).map_err(err)?;
            for (i, (num, name, cat, cost, price, stock, exempt)) in TEST_ITEMS.iter().enumerate() {
                let id = i as i64 + 1;
                c.execute(
                    "INSERT OR REPLACE INTO items (item_id, item_number, name, category, cost_price, unit_price, vat_exempt)
                     VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)",
                    params![id, num, name, cat, cost, price, exempt],
                )
                .map_err(err)?;
                c.execute("INSERT OR REPLACE INTO stock VALUES (?1, 1, ?2)", params![id, stock]).map_err(err)?;
                if !exempt {
                    c.execute("INSERT OR IGNORE INTO item_taxes VALUES (?1, 1)", [id]).map_err(err)?;
                }
                c.execute(
                    "INSERT OR REPLACE INTO inventory (trans_id, item_id, location_id, person_id, at, change, reason, comment)
                     VALUES (?1, ?1, 1, 104, '2026-01-05 09:00:00', ?2, 'received', 'Opening stock')",
                    params![id, stock],
                )
                .map_err(err)?;
            }
            c.execute_batch(
                "INSERT OR REPLACE INTO attribute_definitions (definition_id, name, kind, unit, flags) VALUES
                 (1, 'Size', 1, '', 1), (2, 'Weight', 2, 'kg', 3);
                 INSERT OR IGNORE INTO attribute_values VALUES (1, 'Small'), (1, 'Large');
                 INSERT OR REPLACE INTO item_kits (item_kit_id, item_kit_number, name, description, kit_discount)
                 VALUES (1, 'KIT-001', 'Breakfast Pack', 'Coffee and bread', 500);
                 INSERT OR REPLACE INTO item_kit_items VALUES (1, 1, 2000, 1), (1, 3, 1000, 2);",
            )
            .map_err(err)?;
            for (id, first, last, company) in
                [(201, "Maria", "Santos", ""), (202, "Jose", "Reyes", "Reyes Trading"), (203, "Ana", "Cruz", "")]
            {
                c.execute("INSERT OR REPLACE INTO people (person_id, first_name, last_name) VALUES (?1, ?2, ?3)", params![id, first, last])
                    .map_err(err)?;
                c.execute("INSERT OR REPLACE INTO customers (person_id, company_name) VALUES (?1, ?2)", params![id, company])
                    .map_err(err)?;
            }
            for (id, first, last, company) in
                [(301, "Ramon", "Garcia", "Manila Grocers Supply"), (302, "Liza", "Tan", "Visayas Drinks Co.")]
            {
                c.execute("INSERT OR REPLACE INTO people (person_id, first_name, last_name) VALUES (?1, ?2, ?3)", params![id, first, last])
                    .map_err(err)?;
                c.execute("INSERT OR REPLACE INTO suppliers (person_id, company_name) VALUES (?1, ?2)", params![id, company])
                    .map_err(err)?;
            }
            c.execute_batch(
                "UPDATE people SET email = 'maria.santos@example.ph', phone = '0917 555 0101' WHERE person_id = 201;
                 UPDATE people SET email = 'liza@visayasdrinks.ph' WHERE person_id = 302;
                 UPDATE suppliers SET category = 'cost', bir_atc = 'WC160' WHERE person_id = 302;
                 INSERT OR REPLACE INTO giftcards (giftcard_id, giftcard_number, value, person_id, record_time)
                 VALUES (1, '1000000001', 50000, 201, '2026-01-05 10:00:00'), (2, '1000000002', 10000, NULL, '2026-01-06 11:00:00');
                 INSERT OR REPLACE INTO notices (notice_id, title, category, location_id, message, author_id, created)
                 VALUES (1, 'Inventory count on Saturday', 'MEMO', 1, 'Please stay 30 minutes after closing.', 104, '2026-01-05 09:00:00'),
                 (2, 'New price list', 'UPDATE', -1, 'Prices of canned goods change on Monday.', 3, '2026-01-06 09:00:00');",
            )
            .map_err(err)?;
            // One held sale on the register: Maria's 2 coffees and a bread.
            c.execute_batch(
                r#"INSERT OR REPLACE INTO sales (sale_id, sale_time, customer_id, employee_id, location_id, mode, status, comment, total, cart)
                 VALUES (1, '2026-01-06 10:15:00', 201, 1, 1, 'Sale', 1, 'Back in 10 minutes', 8000,
                 '{"mode":"Sale","location":1,"lines":[{"line":1,"item_id":1,"qty":2000,"price":1000,"discount":0,"fixed":false,"description":"","serial":"","location":1},{"line":2,"item_id":3,"qty":1000,"price":6000,"discount":0,"fixed":false,"description":"","serial":"","location":1}],"next_line":3,"payments":[],"customer":201,"comment":"Back in 10 minutes","invoice":"","pay_type":null,"price_work_orders":false,"held":null,"buyer":null}');
                 INSERT OR REPLACE INTO sales_items (sale_id, line, item_id, quantity, cost_price, unit_price, location_id)
                 VALUES (1, 1, 1, 2000, 700, 1000, 1), (1, 2, 3, 1000, 4500, 6000, 1);"#,
            )
            .map_err(err)?;
            c.execute_batch(
                "INSERT OR REPLACE INTO expense_categories VALUES
                 (1, 'Utilities', 'Electricity and water', 0), (2, 'Supplies', 'Cleaning and office supplies', 0);
                 INSERT OR REPLACE INTO expenses (expense_id, date, amount, tax_amount, payment_type,
                 expense_category_id, employee_id, description, supplier_id, location_id) VALUES
                 (1, '2026-01-05 16:00:00', 350000, 37500, 'Cash', 1, 104, 'Electric bill December', NULL, 1),
                 (2, '2026-01-06 10:30:00', 45000, 0, 'Check', 2, 3, 'Mops and detergent', 301, 1);
                 INSERT OR REPLACE INTO tax_codes VALUES (1, 'MNL', 'Manila', 'Manila', 'NCR', 0);
                 INSERT OR REPLACE INTO tax_jurisdictions VALUES (1, 'Philippines', 'VAT', 0, 'BIR', 1, 0, 0);
                 INSERT OR REPLACE INTO tax_categories VALUES (1, 'Standard', 1, 0), (2, 'Zero-rated', 2, 0);
                 INSERT OR REPLACE INTO tax_rates VALUES (1, 1, 1, 1, 12000, 1), (2, 1, 2, 1, 0, 1);",
            )
            .map_err(err)?;
            // Two completed sales and a closed morning shift on 2026-01-06, for cash-ups, readings and reports.
            c.execute_batch(
                r#"INSERT OR REPLACE INTO sales (sale_id, sale_time, customer_id, employee_id, location_id, mode, status, comment, total, cart)
                 VALUES (2, '2026-01-06 09:30:00', NULL, 1, 1, 'Sale', 0, '', 8000, '{"mode":"Sale","location":1,"lines":[{"line":1,"item_id":1,"qty":2000,"price":1000,"discount":0,"fixed":false,"description":"","serial":"","location":1},{"line":2,"item_id":3,"qty":1000,"price":6000,"discount":0,"fixed":false,"description":"","serial":"","location":1}],"next_line":3,"payments":[["Cash",10000]],"customer":null,"comment":"","invoice":"","pay_type":null,"price_work_orders":false,"held":null,"buyer":null}'),
                 (3, '2026-01-06 11:00:00', 202, 1, 1, 'Sale', 0, '', 12000, '{"mode":"Sale","location":1,"lines":[{"line":1,"item_id":3,"qty":2000,"price":6000,"discount":0,"fixed":false,"description":"","serial":"","location":1}],"next_line":2,"payments":[["Debit Card",12000]],"customer":null,"comment":"","invoice":"","pay_type":null,"price_work_orders":false,"held":null,"buyer":null}');
                 INSERT OR REPLACE INTO sales_items (sale_id, line, item_id, quantity, cost_price, unit_price, location_id)
                 VALUES (2, 1, 1, 2000, 700, 1000, 1), (2, 2, 3, 1000, 4500, 6000, 1), (3, 1, 3, 2000, 4500, 6000, 1);
                 INSERT OR REPLACE INTO sales_payments VALUES (2, 'Cash', 10000), (3, 'Debit Card', 12000);
                 INSERT OR REPLACE INTO cashups (cashup_id, location_id, shift, open_date, open_employee_id, open_amount_cash,
                 close_date, close_employee_id, closed_amount_cash, closed_amount_card, counts)
                 VALUES (1, 1, 1, '2026-01-06 08:00:00', 1, 200000, '2026-01-06 12:00:00', 1, 213000, 12000, '[[100000,2],[10000,1],[1000,3]]');
                 INSERT OR REPLACE INTO cash_moves (move_id, cashup_id, direction, amount, reason, note, at, person_id)
                 VALUES (1, 1, 'in', 5000, 'fund', 'Coins from the bank', '2026-01-06 08:30:00', 1);
                 INSERT OR REPLACE INTO wallets (wallet_id, name, account) VALUES (1, 'GCash', '0917 555 0199');
                 INSERT OR REPLACE INTO wallet_fees VALUES (1, 'cash_in', 200, 1000), (1, 'cash_out', 200, 2000);
                 INSERT OR REPLACE INTO bir_machines (machine_id, name, min, sn) VALUES (1, 'Counter 1', '260106000001', 'SN-TEST-0001');
                 UPDATE items SET reorder_level = 20000 WHERE item_id = 3;"#,
            )
            .map_err(err)?;
            // Two delivery drafts for receiving: one waiting for approval, one turned away.
            c.execute_batch(
                "INSERT OR REPLACE INTO receiving_drafts (draft_id, status, supplier_id, dr_no, dr_date, location_id,
                 instruction, uploaded_by, uploaded_at, changed_by, changed_at, reason) VALUES
                 (1, 'pending', 302, 'DR-10234', '2026-01-06', 1, 'Check the seals', 112, '2026-01-06 14:00:00', NULL, '', ''),
                 (2, 'rejected', 301, 'DR-5531', '2026-01-04', 1, '', 112, '2026-01-04 15:00:00', 3, '2026-01-05 08:00:00', 'Wrong branch');
                 INSERT OR REPLACE INTO receiving_draft_lines VALUES
                 (1, 1, 'MINERAL WATER 500ML', 2, 24000, 'pc', 1200, 'L2401', '2027-01-31'),
                 (1, 2, 'COFFEE 3IN1 20G', 1, 50000, 'sachet', 700, '', ''),
                 (2, 1, 'ICED TEA 1L', NULL, 12000, 'btl', 3500, '', '');",
            )
            .map_err(err)?;
            // Punches on the timesheet: a whole day, a fixed one and one missing its clock-out.
            c.execute_batch(
                "INSERT OR REPLACE INTO punches VALUES
                 (1, 1, 1, 'in', '2026-01-06 07:55:00', 'wifi', NULL, NULL),
                 (2, 1, 1, 'out', '2026-01-06 12:05:00', 'wifi', NULL, NULL),
                 (3, 3, 1, 'in', '2026-01-06 09:00:00', NULL, NULL, NULL),
                 (4, 3, 1, 'out', '2026-01-06 17:00:00', NULL, 'Forgot to clock out', NULL),
                 (5, 2, 1, 'in', '2026-01-05 13:00:00', NULL, NULL, NULL);",
            )
            .map_err(err)?;
            Ok(())
        })();
        c.execute_batch(if r.is_ok() { "COMMIT" } else { "ROLLBACK" }).map_err(err)?;
        r
    })
}

/// Gives this device the test shop's BIR machine.
pub fn load_test_machine(s: &Shop) -> R<()> {
    let mut d = device(s)?;
    d.machine = Some(funcs::test_shop_machine()?);
    set_device(s, d)
}

/// The test shop's own VAT-exempt list: entries for the bread, the sardines and the oil.
const TEST_VAT_LIST: &str = r#"{"version":1,"rmc":"RMC No. 1-2026 (test)","issued":"2026-01-02",
"letter":"T-1","url":"https://www.bir.gov.ph","entries":[
{"section":"A","no":1,"generic":"Bread","strength":"","form":"Loaf","group_key":"rpos_vat_exempt_group_food"},
{"section":"A","no":2,"generic":"Sardines","strength":"155 g","form":"Can","group_key":"rpos_vat_exempt_group_food"},
{"section":"A","no":3,"generic":"Cooking Oil","strength":"1 L","form":"Bottle","group_key":"rpos_vat_exempt_group_food"}]}"#;

/// Turns on the senior citizen / PWD VAT exemption with a few holders and gives the shop its
/// own VAT-exempt list.
pub fn load_test_vat_exempt(s: &Shop) -> R<()> {
    s.db(|c| {
        db::set(c, "config", "sc_pwd_vat_exempt", "1")?;
        db::set(c, "meta", "vat_exempt_list", TEST_VAT_LIST)?;
        for (id, kind, name, no) in [
            (1, "sc", "Lola Remedios Cruz", "SC-0001"),
            (2, "pwd", "Paolo Reyes", "PWD-0002"),
        ] {
            c.execute(
                "INSERT OR REPLACE INTO vat_exempt VALUES (?1, ?2, ?3, ?4)",
                params![id, kind, name, no],
            )
            .map_err(err)?;
        }
        Ok(())
    })
}

pub fn sync_has_unlock_key(s: &Shop) -> R<bool> {
    sync::has_unlock_key(s)
}

pub fn sync_set_unlock_key(s: &Shop, unlock_key: Vec<u8>) -> R<()> {
    sync::set_unlock_key(s, unlock_key)
}

pub fn sync_set_person_token(s: &Shop, person_id: i64, token: String, expires_at: i64) -> R<()> {
    sync::set_person_token(s, person_id, token, expires_at)
}

pub fn sync_person_header(s: &Shop, now: i64) -> R<String> {
    sync::person_header(s, now)
}

pub fn sync_import_copy(
    s: &Shop,
    gz_file: String,
    manifest: CopyManifest,
    device_id: i64,
    now: i64,
) -> R<CopyImported> {
    sync::import_copy(s, gz_file, manifest, device_id, now)
}

pub fn sync_status(s: &Shop, now: i64) -> R<SyncStatus> {
    sync::status(s, now)
}

pub fn sync_push_batch(s: &Shop, max_ops: u32) -> R<PushBatch> {
    sync::push_batch(s, max_ops)
}

pub fn sync_push_answer(s: &Shop, status: u16, body: String, now: i64) -> R<PushResult> {
    sync::push_answer(s, status, body, now)
}

pub fn sync_pull_query(s: &Shop, limit: u32) -> R<String> {
    sync::pull_query(s, limit)
}

pub fn sync_pull_answer(s: &Shop, status: u16, body: String, now: i64) -> R<PullResult> {
    sync::pull_answer(s, status, body, now)
}

pub fn web_pass_request(s: &Shop, page: String, unix_now: i64) -> R<OfficeRequest> {
    sync::web_pass_request(s, page, unix_now)
}

pub fn read_web_pass(_s: &Shop, status: u16, body: String) -> R<WebPass> {
    sync::read_web_pass(status, body)
}
