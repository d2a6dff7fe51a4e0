use rpos_core::device::{self, Credential, Secret, GRACE_SECS};
use rpos_core::money::{format_money, format_quantity, parse_amount, to_decimal};
use rpos_core::{shop, MoneyException, MoneyStyle, PosException};

fn peso() -> MoneyStyle {
    MoneyStyle {
        symbol: "₱".into(),
        decimals: 2,
        thousands: true,
    }
}

#[test]
fn password_is_stored_hashed_and_checked() {
    let s = Secret::new("test1234");
    assert!(s.matches("test1234") && !s.matches("test1235"));
    assert!(!s.hash.windows(8).any(|w| w == b"test1234"));
    assert_ne!(s.salt, Secret::new("test1234").salt);
}

#[test]
fn unlock_rules() {
    let c = Credential::new(1, "pw12", 1000);
    assert_eq!(c.check("pw12", 1000, true), Ok(()));
    assert_eq!(c.check("", 1000, true), Err(PosException::PasswordNeeded));
    assert_eq!(
        c.check("nope", 1000, true),
        Err(PosException::WrongPassword)
    );
    assert_eq!(
        c.check("pw12", 1000 + GRACE_SECS, true),
        Err(PosException::SignInExpired)
    );
    assert_eq!(c.check("pw12", 1000 + GRACE_SECS, false), Ok(()));
    assert_eq!(c.check("pw12", 0, true), Err(PosException::ClockBehind));
    assert!(c.usable(1000 + GRACE_SECS - 1) && !c.usable(1000 + GRACE_SECS));
}

#[test]
fn money_text() {
    assert_eq!(format_money(123450, peso()).unwrap(), "₱1,234.50");
    assert_eq!(format_money(-5, peso()).unwrap(), "-₱0.05");
    let whole = MoneyStyle {
        decimals: 0,
        thousands: false,
        ..peso()
    };
    assert_eq!(format_money(123450, whole).unwrap(), "₱1235");
    assert_eq!(to_decimal(-105, 2).unwrap(), "-1.05");
    assert_eq!(format_quantity(1500, 3).unwrap(), "1.5");
}

#[test]
fn money_parsing() {
    assert_eq!(parse_amount("1,234.5".into(), 2), Ok(123450));
    assert_eq!(parse_amount("-₱ 3".into(), 2), Ok(-300));
    let too_many = MoneyException::TooManyDecimals {
        text: "1.234".into(),
        scale: 2,
    };
    assert_eq!(parse_amount("1.234".into(), 2), Err(too_many));
    assert_eq!(
        parse_amount("abc".into(), 2),
        Err(MoneyException::NotAnAmount { text: "abc".into() })
    );
}

#[test]
fn test_shop_sign_in_and_menu() {
    let dir = std::env::temp_dir().join(format!("rpos-test-{}", std::process::id()));
    std::fs::create_dir_all(&dir).unwrap();
    let file = dir.join("shop.sqlite").to_string_lossy().into_owned();
    let d = device::create(file.clone(), 1, "test1234".into(), 1000).unwrap();
    let s = device::unlock(&d, 1, "test1234".into(), 1000).unwrap();
    shop::load_test_shop(&s).unwrap();
    shop::allow_offline(&s, 3, "test1234".into(), 1000).unwrap();
    assert!(device::is_set_up(&file));
    assert!(matches!(
        device::unlock(&d, 1, "x".into(), 1000),
        Err(PosException::WrongPassword)
    ));
    assert!(matches!(
        device::unlock(&d, 105, "test1234".into(), 1000),
        Err(PosException::NotOnThisDevice { person_id: 105 })
    ));
    let ids = |p: i64, g: &str| {
        let s = device::unlock(&d, p, "test1234".into(), 1000).unwrap();
        shop::menu(&s, g.into())
            .unwrap()
            .into_iter()
            .map(|m| m.module_id)
            .collect::<Vec<_>>()
    };
    assert!(ids(1, "home").contains(&"sales".to_string()) && ids(1, "office").len() == 1);
    assert!(ids(3, "office").contains(&"reports".to_string()));
    std::fs::remove_dir_all(dir).unwrap();
}

#[test]
fn a_paired_devices_session_ends_with_the_offline_window() {
    let dir = std::env::temp_dir().join(format!("rpos-window-{}", std::process::id()));
    std::fs::create_dir_all(&dir).unwrap();
    let file = dir.join("shop.sqlite").to_string_lossy().into_owned();
    let d = device::create(file, 1, "test1234".into(), 1000).unwrap();
    // Signed in with a second of the window left; a session opened from it shares that clock.
    let s = device::unlock(&d, 1, "test1234".into(), 1000 + GRACE_SECS - 1).unwrap();
    shop::load_test_shop(&s).unwrap();
    let notices = shop::open_notices(&s).unwrap();
    assert!(shop::info(&s).is_ok() && rpos_core::notices::screen(&notices).is_ok());
    std::thread::sleep(std::time::Duration::from_millis(1100));
    assert_eq!(shop::info(&s).err(), Some(PosException::SignInExpired));
    assert_eq!(
        rpos_core::notices::screen(&notices).err(),
        Some(PosException::SignInExpired)
    );
    std::fs::remove_dir_all(dir).unwrap();
}
