use rpos_core::device::{self, OWNER};
use rpos_core::{free, funcs, shop, PosException, StandaloneOwner};

fn owner(first: &str, username: &str) -> StandaloneOwner {
    StandaloneOwner {
        first_name: first.into(),
        last_name: "Cruz".into(),
        username: username.into(),
        email: String::new(),
        phone: String::new(),
    }
}

fn folder(name: &str) -> String {
    let d = std::env::temp_dir().join(format!("rpos-free-{name}-{}", std::process::id()));
    let _ = std::fs::remove_dir_all(&d);
    std::fs::create_dir_all(&d).unwrap();
    d.to_string_lossy().into_owned()
}

fn start(dir: &str) -> device::Device {
    device::create_standalone(
        dir.into(),
        " Sari-sari ".into(),
        owner("Ana", "ana"),
        "pass1".into(),
        "Main".into(),
        "tl-PH".into(),
        1000,
    )
    .unwrap()
}

#[test]
fn start_check_names_each_bad_field() {
    let bad = funcs::free_start_check(
        " ".into(),
        owner("", "a b"),
        "abc".into(),
        "abd".into(),
        "".into(),
        "fr-FR".into(),
    )
    .unwrap();
    let fields: Vec<_> = bad.iter().map(|e| e.field.as_str()).collect();
    assert_eq!(
        fields,
        [
            "shop_name",
            "first_name",
            "branch_name",
            "username",
            "language",
            "password",
            "repeat_password"
        ]
    );
    let ok = funcs::free_start_check(
        "Shop".into(),
        owner("Ana", "ana"),
        "pass1".into(),
        "pass1".into(),
        "Main".into(),
        "en-US".into(),
    )
    .unwrap();
    assert!(ok.is_empty());
}

#[test]
fn the_recovery_code_is_shown_once_and_replaced_when_used() {
    let dir = folder("recover");
    let d = start(&dir);
    let code = device::take_recovery_code(&d).unwrap().unwrap();
    assert_eq!(device::take_recovery_code(&d).unwrap(), None);
    assert!(device::recovery_offered(&d).unwrap());
    let s = device::unlock(&d, OWNER, "pass1".into(), 1000).unwrap();
    assert_eq!(shop::info(&s).unwrap().name, "Sari-sari");
    assert_eq!(shop::info(&s).unwrap().language, "tl");
    let wrong = device::recover_standalone(
        dir.clone(),
        "AAAA-AAAA-AAAA-AAAA".into(),
        "new12".into(),
        2000,
    );
    assert_eq!(
        wrong.err(),
        Some(PosException::Forbidden {
            key: "free_recovery_wrong".into()
        })
    );
    // Typed in lower case without dashes, the code still fits.
    let typed = code.replace('-', "").to_lowercase();
    let d2 = device::recover_standalone(dir.clone(), typed, "new12".into(), 2000).unwrap();
    let next = device::take_recovery_code(&d2).unwrap().unwrap();
    assert_ne!(next, code);
    assert!(device::unlock(&d2, OWNER, "new12".into(), 2000).is_ok());
    assert_eq!(
        device::unlock(&d2, OWNER, "pass1".into(), 2000).err(),
        Some(PosException::WrongPassword)
    );
    assert!(device::recover_standalone(dir, code, "new34".into(), 3000).is_err());
}

#[test]
fn limits_count_the_shop_and_hold_at_the_cap() {
    let dir = folder("limits");
    let d = start(&dir);
    let s = device::unlock(&d, OWNER, "pass1".into(), 1000).unwrap();
    let l = shop::limits(&s, "2026-12-16 10:00:00".into()).unwrap();
    assert_eq!(
        (l.edition.as_str(), l.people_used, l.items_used),
        ("free", 1, 0)
    );
    assert_eq!(l.people_max, free::CAPS.people);
    assert_eq!(
        (l.month.as_str(), l.month_resets_on.as_str()),
        ("2026-12", "2027-01-01")
    );
    assert_eq!(l.reports_from, "2026-11-17");
    assert!(l.reached.is_empty() && l.upgrade.is_none());
    s.db(|c| {
        for i in 0..free::CAPS.items {
            c.execute(
                "INSERT INTO items (name, category, cost_price, unit_price) VALUES (?1, '', 0, 0)",
                [format!("i{i}")],
            )
            .unwrap();
        }
        c.execute(
            "INSERT INTO sales (sale_time, employee_id, location_id, mode, cart) VALUES ('2026-11-30 09:00:00', 2, 1, 'sale', '{}')",
            [],
        )
        .unwrap();
        assert_eq!(
            free::room_for(c, "items", ""),
            Err(PosException::Forbidden {
                key: "free_limit_items_reached".into()
            })
        );
        assert!(free::room_for(c, "people", "").is_ok());
        Ok(())
    })
    .unwrap();
    let l = shop::limits(&s, "2026-12-16 10:00:00".into()).unwrap();
    assert_eq!(
        (l.reached.clone(), l.sales_this_month),
        (vec!["items".to_string()], 0)
    );
    assert_eq!(l.notices[0].key, "free_limit_items_reached");
    assert!(l.upgrade.is_some());
}

#[test]
fn export_chunks_every_table_with_its_digest() {
    let dir = folder("export");
    let d = start(&dir);
    let s = device::unlock(&d, OWNER, "pass1".into(), 1000).unwrap();
    let e = shop::free_export(&s, "2026-12-16 10:00:00".into(), 1).unwrap();
    let people = e.tables.iter().find(|t| t.name == "people").unwrap();
    assert_eq!((people.rows, people.chunks.len()), (1, 1));
    let total: i64 = e.chunks.iter().map(|c| c.rows).sum();
    assert_eq!(total, e.rows);
    assert!(e.chunks.iter().all(|c| c.rows <= 1 && c.sha256.len() == 64));
    assert_eq!(
        e.shop_uid,
        shop::free_export(&s, "x".into(), 5).unwrap().shop_uid
    );
}
