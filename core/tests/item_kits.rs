use rpos_core::*;

#[test]
fn kit_price_is_its_items_less_the_discount() {
    let dir = std::env::temp_dir().join(format!("rpos-kits-{}", std::process::id()));
    let _ = std::fs::remove_dir_all(&dir);
    std::fs::create_dir_all(&dir).unwrap();
    let file = dir.join("shop.sqlite").to_string_lossy().into_owned();
    let d = device::create(file, 1, "test1234".into(), 1000).unwrap();
    let s = device::unlock(&d, 1, "test1234".into(), 1000).unwrap();
    shop::load_test_shop(&s).unwrap();
    // Breakfast Pack: 2 x coffee at 10.00 + bread at 60.00, less 5%.
    let (cost, price) = s.db(|c| item_kits::totals(c, 1)).unwrap();
    assert_eq!((cost, price), (5900, 7600));
}
