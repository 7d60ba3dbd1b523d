/*
 * Shows one product and drives its favourite toggle and its purchase. The product must be given
 * through setCurrentProduct before the view is built, because onCreateView fills the views from it
 * and each later step reads it. A purchase runs as a chain of calls: buy confirmation,
 * tokenisation info, optionally a wallet balance check, merchant terms, an optional PIN, then
 * CalroTorPurchaseManager, whose callbacks come back to this fragment. The progress indicator is
 * shown at the network steps and hidden on each error or end of the chain. The quantity lives in
 * the quantity button's text, which feeds both the grand total and the purchase call.
 */
package com.calrotor.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.calrotor.android.R;
import com.calrotor.android.activities.TOSMerchantActivity;
import com.calrotor.android.application.WolleyApplication;
import com.calrotor.android.models.WbBalanceResponseItem;
import com.calrotor.android.models.WbBuyResponseItem;
import com.calrotor.android.models.WbMerchantItem;
import com.calrotor.android.models.WbPaydataInfoResponseItem;
import com.calrotor.android.models.WbProductItem;
import com.calrotor.android.utils.CalroTorCatalogDataManager;
import com.calrotor.android.utils.CalroTorDataSaver;
import com.calrotor.android.utils.CalroTorPreferencesHelper;
import com.calrotor.android.utils.CalroTorPurchaseManager;
import com.calrotor.android.utils.CalroTorRedeemManager;
import com.calrotor.android.utils.CalroTorURLManager;
import com.calrotor.android.utils.WolleyUtils;

public class ProductFragment extends BaseFragment implements
		CalroTorPurchaseManager.PurchaseManagerCallListener,
		TOSFragment.TOSFragmentListener
{
	/**
	 * Must be called before onCreateView: bindData reads this product without a null check, so
	 * with no product it throws inside its try and the text fields stay blank.
	 */
	public void setCurrentProduct(WbProductItem value)
	{
		this.mCurrentProduct = value;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		try
		{
			super.onSaveInstanceState(outState);
			// If the view was never injected, the exception is caught and logged after the
			// superclass state has already been saved.
			outState.putString("mBtnProductQuantity",
					this.mBtnProductQuantity.getText().toString());
		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * UI references
	 */
	@InjectView(R.id.buttonProductFavourite)
	Button mBtnProductFavourite;
	
	@InjectView(R.id.buttonProductQuantity)
	Button mBtnProductQuantity;
	
	@InjectView(R.id.textProductName)
	TextView mTxtName;
	
	@InjectView(R.id.textProductDetail)
	TextView mTxtDescription;
	
	@InjectView(R.id.textProductPrice)
	TextView mTxtPrice;
	
	@InjectView(R.id.textProductTotalPrice)
	TextView mTxtGrandTotal;
	
	@InjectView(R.id.imgProduct)
	ImageView mImgProduct;
	
	/**
	 * Quantity choices for the selection dialog, loaded in setupView from
	 * R.array.products_quantity; an entry that does not parse as an int is ignored when tapped.
	 */
	private String[] mQuantity = null;
	/**
	 * Last chosen quantity as text, starting at "1"; bindData writes it into the quantity button,
	 * so a rebuilt view shows the same choice while this instance lives.
	 */
	private String mButtonText = Integer.toString(1);
	private WbProductItem mCurrentProduct = null;
	/**
	 * Reassigned each time the PIN dialog is built, so the confirm listener reads the field of the
	 * dialog currently shown.
	 */
	private EditText mTxtAlertPIN = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = null;
		
		try
		{
			v = inflater.inflate(R.layout.fragment_product, container, false);
			
			// Injection must come before setupView and bindData, which use the injected fields.
			ButterKnife.inject(this, v);
			
			this.setHasOptionsMenu(true);
			
			this.setupView();
			
			this.bindData();
			
			// The in-layout favourite button is hidden; favourites are toggled from the action bar
			// item, while handlePreferiti and handleToggleFavorite still keep this button's text
			// current.
			this.mBtnProductFavourite.setVisibility(View.GONE);
			
		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
		
		return v;
	}
	
	private void setupView()
	{
		try
		{
			this.mQuantity = this.getResources().getStringArray(
					R.array.products_quantity);
			
		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
	}
	
	private void bindData()
	{
		try
		{
			// Clearing first means any value that is empty, or a price that is not positive,
			// leaves its field blank.
			this.mTxtName.setText("");
			this.mTxtPrice.setText("");
			this.mTxtDescription.setText("");
			this.mBtnProductQuantity.setText("");
			
			if (!WolleyUtils.isStringEmpty(this.mCurrentProduct.getPname()))
				this.mTxtName.setText(this.mCurrentProduct.getPname());
			
			if (!WolleyUtils.isStringEmpty(this.mCurrentProduct.getDescription()))
				this.mTxtDescription.setText(this.mCurrentProduct
						.getDescription());
			
			// The price shows only when getPrice is positive, but the text uses getRealPrice with
			// two decimals after the label; for example, a real price of 3.5 prints as 3.50.
			if (this.mCurrentProduct.getPrice() > 0)
				this.mTxtPrice.setText(String.format("%s %.2f", getActivity()
						.getText(R.string.product_price_eur), this.mCurrentProduct.getRealPrice()));

			this.mBtnProductQuantity.setText(this.mButtonText);
			
			// Must run after the quantity button text is set, because the total is read back from
			// that text.
			handleGrandTotal();
			
			Picasso p = Picasso.with(this.getActivity());
			p.setIndicatorsEnabled(false);
			// The placeholder and the error image are the same empty drawable, so a loading image
			// and a failed one look alike.
			p.load(CalroTorURLManager.getProductImageURL(this.mCurrentProduct.getImg()))
					.placeholder(R.drawable.empty)
					.error(R.drawable.empty)
					.into(this.mImgProduct);
			
		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
	}
	
	/**
	 * Total is the quantity parsed from the button text times getRealPrice, with two decimals; for
	 * example, quantity 3 and real price 2.5 give 7.50. Empty text, a quantity of zero or less, or
	 * a negative getPrice leave the total blank, and non-numeric text does the same through the
	 * caught exception.
	 */
	private void handleGrandTotal()
	{
		try
		{
			this.mTxtGrandTotal.setText("");
			
			if (!WolleyUtils.isStringEmpty(this.mBtnProductQuantity.getText().toString()))
			{
				int q = Integer.parseInt(this.mBtnProductQuantity.getText().toString());
				
				if (q > 0 && this.mCurrentProduct.getPrice() >= 0)
				{
					double total = (double)q * this.mCurrentProduct.getRealPrice();
					
					this.mTxtGrandTotal.setText(String.format("%.2f", total));
				}
			}

		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
	}
	
	/**
	 * Falls back to the app name when there is no product or its name is empty.
	 */
	private void setFragmentTitle()
	{
		try
		{
			this.getActionBar().setTitle(R.string.app_name);

			if (this.mCurrentProduct != null)
			{
				if (!WolleyUtils.isStringEmpty(this.mCurrentProduct.getPname()))
					this.getActionBar().setTitle(this.mCurrentProduct.getPname());
			}
		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
	}
	
	/**
	 * Assigned in onCreateOptionsMenu; until then it is null whenever handlePreferiti or
	 * handleToggleFavorite pass it on.
	 */
	private MenuItem mFavouriteButton;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		try
		{
			// The menu variant depends on whether the wallet is enabled for the current user; if
			// the inflated variant lacks action_favourite, findItem returns null.
			if(WolleyApplication.getInstance().isBorsellinoEnabledForCurrentUser())
				inflater.inflate(R.menu.product, menu);
			else
				inflater.inflate(R.menu.product_no_borsellino, menu);

			// Salva il riferimento all'icona dei preferiti per gestire la
			// visualizzazione a piacere...
			this.mFavouriteButton = menu.findItem(R.id.action_favourite);
			
			// Runs after the item reference is stored, so the icon can reflect the saved favourite
			// state.
			this.handlePreferiti(); // handle favorite state...
		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
		

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// b stays true for the home and favourite items handled here, which marks the selection as
		// consumed.
		boolean b = true;
		
		// Up button: torna indietro
		if (item.getItemId() == android.R.id.home)
		{
			this.goBack();
		} else
		{
			switch (item.getItemId())
			{
				case R.id.action_favourite:
					this.handleToggleFavorite();
					break;
				default:
					b = super.onOptionsItemSelected(item);
					break;
			}
		}
		
		return b;
	}
	
	/**
	 * Reads the saved favourite state from CalroTorDataSaver and mirrors it on both the action bar
	 * icon and the button text; does nothing when no product is set.
	 */
	protected void handlePreferiti()
	{
		try
		{
			if (this.mCurrentProduct != null)
			{
				boolean favourite = CalroTorDataSaver.isProductFavourite(this.mCurrentProduct);

				// Abilita/Disabilita il pulsante nella action bar...
				this.setFavouriteMenuItemIcon(this.mFavouriteButton, favourite);
				
				// Se non presente nei preferiti allora il pulsate dovrà
				// essere abilitato per l'inserimento altrimenti sarà abilitato
				// per la cancellazione.
				if (favourite)
					this.mBtnProductFavourite.setText(R.string.product_button_favourite_remove);
				else
					this.mBtnProductFavourite.setText(R.string.product_button_favourite_add);
			}

		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
	}
	
	/**
	 * Chooses delete or add from the stored favourite state. The icon, text and toast change only
	 * when that call returns true; a false result changes nothing and shows no message.
	 */
	private void handleToggleFavorite()
	{
		try
		{
			if (this.mCurrentProduct != null)
			{
				if (CalroTorDataSaver.isProductFavourite(this.mCurrentProduct))
				{
					boolean response = CalroTorDataSaver
							.deleteProductFavourite(this.mCurrentProduct);
					
					if (response)
					{
						this.setFavouriteMenuItemIcon(this.mFavouriteButton, false);
						this.mBtnProductFavourite.setText(R.string.product_button_favourite_add);
						WolleyUtils.showToast(getActivity(), R.string.message_product_favourite_deleted);
					}
				} else
				{
					boolean response = CalroTorDataSaver
							.addProductToFavourites(this.mCurrentProduct);
					
					if (response)
					{
						this.setFavouriteMenuItemIcon(this.mFavouriteButton, true);
						this.mBtnProductFavourite.setText(R.string.product_button_favourite_remove);
						WolleyUtils.showToast(getActivity(), R.string.message_product_favourite_added);
					}
				}
			}
		
		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
	}
	
	@OnClick(R.id.buttonProductFavourite)
	protected void onFavouriteClicked(Button button)
	{
		try
		{
			this.handleToggleFavorite();

		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
	}
	
	@OnClick(R.id.buttonProductQuantity)
	protected void onQuantityClicked(Button button)
	{
		try
		{
			// isActionAllowedForCurrentUser gates the quantity change, the buy button, and again
			// the first network step of the purchase.
			if(this.isActionAllowedForCurrentUser())
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
				
				builder.setTitle(R.string.product_select_quantity).setItems(this.mQuantity,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								try
								{
									// which is the index of the tapped entry in mQuantity; if it
									// does not parse, the catch returns with nothing changed, and
									// finally still dismisses the dialog.
									int x = Integer.parseInt(ProductFragment.this.mQuantity[which]);
									
									// Both mButtonText and the button label are updated, so a
									// later bindData restores this choice; the total is then
									// recomputed from the label.
									ProductFragment.this.mButtonText = Integer.toString(x);
									
									ProductFragment.this.mBtnProductQuantity.setText(ProductFragment.this.mButtonText);
									
									ProductFragment.this.handleGrandTotal();

								} catch (Exception e)
								{
									return;
								} finally
								{
									dialog.dismiss();
								}
							}
						});
				
				// crea l'alert
				AlertDialog dialog = builder.create();
				
				dialog.show();
			}

		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
	}
	
	@OnClick(R.id.buttonProductBuy)
	protected void onBuyClicked(Button button)
	{
		try
		{
			if(this.isActionAllowedForCurrentUser())
			{
				// The confirmation text is a format string that takes the product name as its
				// argument.
				String message = String.format(this.getActivity()
						.getText(R.string.msg_confirm_buy_product).toString(),
						this.mCurrentProduct.getPname());
				
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				
				alert.setTitle(R.string.app_name)
						.setMessage(message)
						.setPositiveButton(R.string.button_yes,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										try
										{
											dialog.dismiss();

											// The dialog is dismissed before the purchase chain
											// starts showing its own progress.
											ProductFragment.this.checkTokenizzazioneAdGoOn();

										} catch (Exception e)
										{
											Log.e("ProductFragment", e.getMessage());
										}
									}
								}).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int i)
							{
								try
								{
									dialog.dismiss();
								} catch (Exception e)
								{
									Log.e("ProductFragment", e.getMessage());
								}
							}
						}).show();
			}

		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
	}
	
	/**
	 * First network step of the purchase: with a data connection, shows progress and asks
	 * CalroTorRedeemManager for tokenisation info. A result goes to tokenInfoDownloaded and an
	 * error goes to handleServiceError; without a connection this method goes no further and shows
	 * no progress.
	 */
	protected void checkTokenizzazioneAdGoOn()
	{
		try
		{
			if(this.isActionAllowedForCurrentUser())
			{
				if (WolleyApplication.getInstance().checkDataConnection(this.getActivity()))
				{
					this.showProgress();
					
					CalroTorRedeemManager dataLoader = new CalroTorRedeemManager(
							this.getActivity());
					
					dataLoader.getInfoTokenizzazione(new CalroTorRedeemManager.RedeemManagerCallListener()
					{
						@Override
						public void RedeemManagerOnError(int errorCode, String defaultMsg)
						{
							try
							{
								WolleyUtils.handleServiceError(getActivity(), errorCode, defaultMsg);
							} catch (Exception e)
							{
								Log.e("ProductFragment", e.getMessage());
							} finally
							{
								// Progress is hidden in finally, so it clears even if error
								// handling throws.
								ProductFragment.this.hideProgress();
							}
						}
						
						@Override
						public void RedeemManagerOnCallCompleted(String redeemId, Object response)
						{
							try
							{
								ProductFragment.this.tokenInfoDownloaded(response);
							} catch (Exception e)
							{
								ProductFragment.this.hideProgress();
								Log.e("ProductFragment", e.getMessage());
							}
						}
					});
				}
			}

		} catch (Exception e)
		{
			this.hideProgress();
			Log.e("ProductFragment", e.getMessage());
		}
	}
	
	/**
	 * Picks the next step: a successful response with purchase scope skips the balance check and
	 * goes to checkTOSAndBuy. An unsuccessful response, or any other scope, goes to
	 * checkBorsellinoAdGoOn with progress still showing. A null response reports a generic service
	 * error and ends the chain.
	 */
	private void tokenInfoDownloaded(Object response)
	{
		try
		{
			if (response == null)
			{
				WolleyUtils.handleServiceError(this.getActivity(), null);
				this.hideProgress();
			}
			else
			{
				// A response of another type throws ClassCastException, which the catch below
				// handles by hiding progress.
				WbPaydataInfoResponseItem item = (WbPaydataInfoResponseItem)response;
				
				if(item != null && item.operationSuccessful())
				{					
					if(item.isScopeAcquisto())
					{
						this.hideProgress();
						this.checkTOSAndBuy();
					}
					else
						this.checkBorsellinoAdGoOn();
				}
				else
					this.checkBorsellinoAdGoOn();
			}
				
		} catch (Exception e)
		{	
			this.hideProgress();
			Log.e("ProductFragment", e.getMessage());
		}
	}

	/**
	 * Asks CalroTorCatalogDataManager for the wallet balance. A balance above zero continues to
	 * checkTOSAndBuy; zero or less offers a choice between opening the wallet through handleWallet
	 * and cancelling.
	 */
	protected void checkBorsellinoAdGoOn()
	{
		try
		{
			// Without a connection, the progress left showing by the tokenisation step is hidden
			// and the chain ends.
			if (!WolleyApplication.getInstance().checkDataConnection(this.getActivity()))
			{
				this.hideProgress();
			}
			else
			{
				this.showProgress();
				
				CalroTorCatalogDataManager dataLoader = new CalroTorCatalogDataManager(
						this.getActivity());
				
				dataLoader.getBalanceData(new CalroTorCatalogDataManager.CatalogDataManagerCallListener()
				{
					@Override
					public void CatalogDataManagerOnError(int errorCode)
					{
						try
						{
							WolleyUtils.handleServiceError(getActivity(), null);
						} catch (Exception e)
						{
							Log.e("ProductFragment", e.getMessage());
						} finally
						{
							ProductFragment.this.hideProgress();
						}
					}
					
					@Override
					public void CatalogDataManagerOnCallCompleted(Object response)
					{
						try
						{
							if (response == null)
							{
								ProductFragment.this.hideProgress();
								WolleyUtils.handleServiceError(getActivity(), null);
							}
							else
							{
								WbBalanceResponseItem mData = (WbBalanceResponseItem)response;
								
								// Only a strictly positive balance lets the purchase go on; the
								// balance is not compared with the grand total here.
								if (mData != null && mData.getBalance() > 0)
								{
									ProductFragment.this.hideProgress();

									ProductFragment.this.checkTOSAndBuy();
								}
								else
								{
									ProductFragment.this.hideProgress();
									
									new AlertDialog.Builder(ProductFragment.this.getActivity())
										.setTitle(R.string.app_name)
										.setMessage(R.string.message_load_borsellino_before_purchase)
										.setPositiveButton(R.string.button_borsellino, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												try
												{
													dialog.dismiss();
													
													ProductFragment.this.handleWallet();

												} catch (Exception e)
												{
													Log.e("ProductFragment", e.getMessage());
												}
											}
										})
										.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int i)
											{
												try
												{
													dialog.dismiss();
												} catch (Exception e)
												{
													Log.e("ProductFragment", e.getMessage());
												}
											}
										})
										.show();
								}
							}

						} catch (Exception e)
						{
							Log.e("ProductFragment", e.getMessage());
						}
					}
				});
			}

		} catch (Exception e)
		{
			this.hideProgress();
			Log.e("ProductFragment", e.getMessage());
		}
	}
	
	/**
	 * Terms acceptance is stored per merchant id. If it has not been accepted, this method opens
	 * TOSMerchantActivity with the id as "merchantid" and goes no further; otherwise it moves on
	 * to the PIN check.
	 */
	protected void checkTOSAndBuy()
	{
		try
		{
			boolean tosAccepted = CalroTorPreferencesHelper.getMerchantTOS(this.mCurrentProduct.getMerchantID());
			
			if (!tosAccepted)
			{
				Intent intent = new Intent(getActivity(), TOSMerchantActivity.class);
				intent.putExtra("merchantid",this.mCurrentProduct.getMerchantID());
				
				WolleyUtils.pushActivity(getActivity(), intent);
			} else
				this.checkBeforeBuy();
		
		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
	} 
	
	// TOSFragment.TOSFragmentListener Methods implementation
	@Override
	public void OnTosAccepted(boolean value)
	{
		try
		{
			// Stores the answer, accepted or not, under the current product's merchant id, where
			// checkTOSAndBuy reads it.
			CalroTorPreferencesHelper.setMerchantTOS(this.mCurrentProduct.getMerchantID(), value);
		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
	}
	
	/**
	 * With no operative PIN saved, the purchase starts at once. Otherwise a dialog asks for the
	 * PIN, hashes the entered text with getHashedString, and buys only if that hash equals the
	 * stored value, ignoring letter case; a mismatch shows an error alert.
	 */
	protected void checkBeforeBuy()
	{
		try
		{
			if (!CalroTorPreferencesHelper.isOperativePINSet()) // Se non è stato impostato alcun PIN allora procediamo comunque con l'acquisto...
				this.startPurchase();
			else
			{
				View v = LayoutInflater.from(this.getActivity()).inflate(R.layout.alert_pin_view,
						null, false);
				
				if (v != null)
				{
					this.mTxtAlertPIN = (EditText)v
							.findViewById(R.id.txtAlertPINInsert);
					
					// Confirm PIN is need
					AlertDialog.Builder alert = new AlertDialog.Builder(this.getActivity());
					
					alert.setTitle(R.string.app_name)
							.setView(v)
							.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									try
									{
										dialog.dismiss();
										
										String hashedValue = WolleyUtils
												.getHashedString(ProductFragment.this.mTxtAlertPIN.getText().toString());
										
										if (hashedValue.compareToIgnoreCase(CalroTorPreferencesHelper.getOperativePIN()) != 0)
											WolleyUtils.showAlert(
													getActivity(),
													R.string.error_invalid_confirm_purchase_pin);
										else
											ProductFragment.this.startPurchase();

									} catch (Exception e)
									{
										Log.e("ProductFragment", e.getMessage());
									}
								}
							}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int i)
						{
							try
							{
								dialog.dismiss();
							} catch (Exception e)
							{
								Log.e("ProductFragment", e.getMessage());
							}
						}
					}).show();
				}
			}

		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
	}

	protected void startPurchase()
	{
		try
		{
			// The keyboard is hidden because this step can follow typing in the PIN dialog.
			this.hideKeyboard();
			
			if (WolleyApplication.getInstance().checkDataConnection(this.getActivity()))
			{
				this.showProgress();
				
				CalroTorPurchaseManager purchaseManager = new CalroTorPurchaseManager(
						this.getActivity());

				// The quantity is parsed from the button label, so the amount bought matches what
				// is shown and used for the grand total.
				purchaseManager.buyProduct(this.mCurrentProduct, Integer.parseInt(this.mBtnProductQuantity.getText().toString()),
						this);
			}

		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		}
	}
	
	/*
	 * PurchaseManagerCallListener Interface
	 */
	@Override
	public void PurchaseManagerOnError(int errorCode, String defaultMsg)
	{
		// Failure callback from CalroTorPurchaseManager; finally hides the progress shown by
		// startPurchase, even if error reporting throws.
		try
		{
			WolleyUtils.handleServiceError(this.getActivity(), errorCode, defaultMsg);
		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		} finally
		{
			this.hideProgress();
		}
	}
	
	@Override
	public void PurchaseManagerOnCallCompleted(WbBuyResponseItem response)
	{
		// Success is reported with a long toast, and finally hides the progress.
		try
		{
			WolleyUtils.showToastLong(this.getActivity(), R.string.message_product_purchased);
		} catch (Exception e)
		{
			Log.e("ProductFragment", e.getMessage());
		} finally
		{
			this.hideProgress();
		}
	}

	/**
	 * Colours the action bar and sets its logo from the product's merchant. A missing product or
	 * merchant throws an exception with an empty message, so the catch sets no logo by passing an
	 * empty URL.
	 */
	private void handleMerchantLogo()
	{
		try
		{
			if (this.mCurrentProduct == null)
				throw new Exception("");

			WbMerchantItem merchant = CalroTorDataSaver.findMerchantById(this.mCurrentProduct.getMerchantID());
			
			if (merchant == null)
				throw new Exception("");

			this.handleActionBarColor(merchant.getActionBarColor());
			
			String imageUrl = CalroTorURLManager
					.getMerchantImageURL(WolleyUtils.getSafeString(merchant.getImgfirst()));
			
			this.handleActionBarCustomLogo(imageUrl);

		} catch (Exception e)
		{
			this.handleActionBarCustomLogo(""); // Nessun logo...

			Log.e("ProductFragment", e.getMessage());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// The action bar mode, the merchant styling and the favourite state are refreshed on each
		// resume, so the screen picks up favourite changes made elsewhere.
		this.setActionBarMode(BaseFragment.ActonBarModes.NAVIGATION_BACK);
		
		this.handleMerchantLogo();
		
		this.handlePreferiti(); // Ricarica la mappa favoriti...
	}
}
